/*
 * Shows a screen of contact buttons above a list of news items that a loader fills in.
 * onCreateView builds the list with the buttons as a header and an empty adapter.
 * onActivityCreated then starts loader 0, and onLoadFinished swaps in an adapter holding the
 * loaded items. The `loading` flag is shared between the loader callbacks and onCreateOptionsMenu,
 * and each change is followed by supportInvalidateOptionsMenu so the progress item is rebuilt.
 * Header taps go through ContactsClickListener to the static openContact, which sendEmail and
 * shareByEmail also serve; a long press on the e-mail button copies the address.
 */
package org.elvarix.orariotreni.app.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import app.common.util.helpers.Analytics;
import org.elvarix.orariotreni.app.adapters.NewsAdapter;
import org.elvarix.orariotreni.model.News;
import org.elvarix.treni_lite.R;

public class ContactsFragment extends Fragment implements LoaderCallbacks, View.OnClickListener {

    private ListView listView;

    private boolean loading;

    private View.OnLongClickListener longClickListener = new ContactsLongClickListener(this);
    private View.OnClickListener clickListener = new ContactsClickListener(this);

    public ContactsFragment() {
    }

    /**
     * Dispatches on a view id, so any id other than the four header buttons does nothing. The
     * e-mail case opens a message with no reason and no attachment.
     */
    public static void openContact(Context context, int id) {
        switch (id) {
            case R.id.btEmail:
                ContactsFragment.sendEmail(context, null,null);
                break;
            case R.id.btFacebook:
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampletrainapp/")));
                break;
            case R.id.btGPlus:
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://plus.google.com/communities/100000000000000000000")));
                break;
            case R.id.btTwitter:
                // Falls back to the mobile site when no Twitter app can handle the link
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExampleTrainApp")));
                } catch (Exception e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.twitter.com/ExampleTrainApp")));
                }
                break;
        }
    }

    /**
     * Same message as the e-mail button, but with the given uri attached as EXTRA_STREAM.
     */
    public static void shareByEmail(Context context, Uri uri) {
        sendEmail(context, null, uri);
    }

    /**
     * The body is two empty lines, then the app version tagged PRO or Free, the OS release and the
     * maker and model, each on its own line. After a blank line it carries either the given reason
     * or an empty "Motivo della richiesta: " label. The subject is the app name, and the message
     * goes out as plain text through a chooser titled "E-mail".
     */
    public static void sendEmail(Context context, String reason, Uri uri) {
        StringBuilder message = new StringBuilder();
        // The message starts with two empty lines, so the device details come below where the
        // cursor usually starts.
        message.append('\n').append('\n');
        message.append("Versione App: ").append("8.9.1");
        if (Analytics.isPro()) message.append(" (PRO)");
        else message.append(" (Free)");
        message.append('\n');
        message.append("Versione OS: ").append(Build.VERSION.RELEASE);
        message.append('\n');
        message.append("Dispositivo: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL);
        message.append('\n');
        if (reason != null) {
            message.append('\n').append(reason);
        } else {
            message.append("\nMotivo della richiesta: ");
        }
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "contact@app.example" });
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message.toString());
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));

        // The attachment is added only when a uri is given; openContact always passes null.
        if (uri != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        context.startActivity(Intent.createChooser(emailIntent, "E-mail"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Raising the flag and invalidating the menu makes onCreateOptionsMenu show the progress
        // item before any data arrives.
        loading = true;
        getActivity().supportInvalidateOptionsMenu();

        ThemedActivity.setActivityTitle(getActivity(), R.string.menu_contacts);
        // If a loader with id 0 already exists, for example after a configuration change,
        // LoaderManager reuses it instead of calling onCreateLoader and may deliver its last
        // result again.
        getLoaderManager().initLoader(0, null, this);
        Analytics.trackScreen("Contacts");
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must hold a News; the adapter gets this fragment as its click
        // listener.
        News news = (News) v.getTag();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.url));
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public Loader<List<News>> onCreateLoader(int id, Bundle args) {
        loading = true;
        getActivity().supportInvalidateOptionsMenu();
        return new NewsLoader(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Runs on every invalidate, so the progress item's visibility always follows the current
        // value of `loading`.
        inflater.inflate(R.menu.progress, menu);
        menu.findItem(R.id.progress).setVisible(loading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, null);
        FragmentActivity activity = getActivity();

        View header = inflater.inflate(R.layout.header_contacts, null);

        listView = ((ListView) view.findViewById(R.id.list));
        // The header is added as not selectable, so only the buttons inside it react to taps.
        listView.addHeaderView(header, null, false);
        // Lets focusable views inside rows receive focus and clicks.
        listView.setItemsCanFocus(true);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);
        // Starts with no items until onLoadFinished installs the loaded list.
        listView.setAdapter(new NewsAdapter(activity, null, this));

        header.findViewById(R.id.btEmail).setOnClickListener(clickListener);
        // Only the e-mail button has a long-press action.
        header.findViewById(R.id.btEmail).setOnLongClickListener(longClickListener);
        header.findViewById(R.id.btFacebook).setOnClickListener(clickListener);
        header.findViewById(R.id.btGPlus).setOnClickListener(clickListener);
        header.findViewById(R.id.btTwitter).setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Unchecked cast: the loader made in onCreateLoader yields a List<News>.
        List<News> news = (List<News>) data;
        loading = false;
        getActivity().supportInvalidateOptionsMenu();
        // A new adapter replaces the old one. The header stays because it belongs to the ListView,
        // not to the adapter.
        listView.setAdapter(new NewsAdapter(getActivity(), news, this));
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /** The header's contact buttons. */
    static class ContactsClickListener implements View.OnClickListener {
        private final ContactsFragment fragment;

        ContactsClickListener(ContactsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            openContact(fragment.getActivity(), v.getId());
        }
    }

    /** A long press on the e-mail button copies the address. */
    static class ContactsLongClickListener implements View.OnLongClickListener {
        private final ContactsFragment fragment;

        ContactsLongClickListener(ContactsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the button's click listener does not also
            // open the e-mail chooser.
            Context context = fragment.getActivity();
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("E-mail", "contact@app.example"));
            Toast.makeText(context, R.string.email_copied, Toast.LENGTH_SHORT).show();
            return true;
        }
    }
}
