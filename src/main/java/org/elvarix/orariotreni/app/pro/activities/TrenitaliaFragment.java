/*
 * Shows a short news menu as a list and opens the chosen item either inside this fragment or in a
 * separate activity. onCreateView builds the list entries and looks up the optional
 * fragmentContainer view, and onClick maps the tapped entry's position to a destination. When the
 * layout has a container, the destination fragment replaces the child held there under the tag
 * "newsFragment" and the container is shown. Otherwise a new activity is started with the same
 * arguments. The fragmentVisible flag is saved in onSaveInstanceState and read back in onCreate,
 * so the container keeps its visibility across recreation.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.orariotreni.app.adapters.HeaderItem;
import org.elvarix.orariotreni.app.adapters.ProviderAdapter;
import org.elvarix.orariotreni.app.adapters.SeparatorItem;
import org.elvarix.orariotreni.app.utils.AdBannerManager;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.treni_lite.R;

public class TrenitaliaFragment extends Fragment implements View.OnClickListener {

    private ListView listView;
    /**
     * Host for child fragments; null when the inflated layout has no view with id
     * fragmentContainer, and that case selects the activity path in onClick.
     */
    private View fragmentContainer;
    private boolean hasFragmentContainer;
    /**
     * Becomes true once any entry has been opened into the container; it is restored from saved
     * state so that onCreateView can show the container again.
     */
    private boolean fragmentVisible;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the host activity's title once the activity has finished its own creation.
        ThemedActivity.setActivityTitle(getActivity(), R.string.trenitalia);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for menu callbacks, although both menu overrides below only delegate to the
        // superclass.
        setHasOptionsMenu(true);
        // On first creation there is no saved state, so fragmentVisible stays false and the
        // container starts hidden.
        if (savedInstanceState != null) {
            fragmentVisible = savedInstanceState.getBoolean("fragmentVisible");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so no layout parameters from the container are applied to
        // the root view.
        View view = inflater.inflate(R.layout.fragment_provider, null);
        listView = (ListView) view.findViewById(R.id.list);
        // Lets views inside rows take focus so clickable children can receive input; the three
        // divider settings remove the list's own separators.
        listView.setItemsCanFocus(true);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);

        // onClick relies on these indices: 1 and 2 open the two feed types, 3 plays the audio
        // bulletin, 4 opens the line news screen and 5 opens the account feed. Index 0 is the
        // header and 6 the separator, and the switch has no case for either.
        List<Object> items = new ArrayList<>();
        items.add(new HeaderItem(getString(R.string.news)));
        items.add("Notizie");
        items.add("Comunicati");
        items.add("Infomobilità");
        items.add("Notizie Circolazione");
        items.add("@PrinoLio");
        items.add(new SeparatorItem());
        // The adapter gets this fragment as its click listener, so taps on entries arrive in
        // onClick.
        listView.setAdapter(new ProviderAdapter(getActivity(), items, this));

        fragmentContainer = view.findViewById(R.id.fragmentContainer);
        // Cached once per view creation, and onClick reads this flag to choose between the
        // container path and the activity path.
        hasFragmentContainer = fragmentContainer != null;
        if (fragmentContainer != null) {
            // After recreation the child fragment manager restores the child itself, and this line
            // makes its container visible again.
            fragmentContainer.setVisibility(fragmentVisible ? View.VISIBLE : View.GONE);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the visibility flag is persisted, because the list entries are rebuilt in code on
        // every onCreateView.
        outState.putBoolean("fragmentVisible", fragmentVisible);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        // The tag must hold the entry's index in the items list as an Integer; unboxing a null tag
        // or casting a different type throws here.
        int position = (Integer) view.getTag();
        switch (position) {
            case 1:
            case 2: {
                Bundle args = new Bundle();
                // Turns the position into the feed type, e.g. position 2 gives type 1, which is
                // passed on under the key "type".
                args.putInt("type", position - 1);
                if (hasFragmentContainer) {
                    // Every case uses the same tag, "newsFragment", so each selection replaces the
                    // previous child rather than stacking on top of it.
                    AdBannerManager.showFragmentContainer(listView, fragmentContainer);
                    fragmentVisible = true;
                    Fragment fragment = new RSSFragment();
                    fragment.setArguments(args);
                    // commitAllowingStateLoss lets the commit proceed even after state was saved,
                    // at the cost of this change possibly being lost on restore.
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.fragmentContainer, fragment, "newsFragment")
                            .commitAllowingStateLoss();
                } else {
                    // Without a container, the same arguments travel as intent extras.
                    Intent intent = new Intent(getActivity(), RSSActivity.class);
                    intent.putExtras(args);
                    startActivity(intent);
                }
                break;
            }
            case 3: {
                // The bulletin URL passes through WebClient.rewriteUrl before parsing. The intent
                // names no target, so the system picks an app that handles audio/mp3 data.
                Uri url = Uri.parse(WebClient.rewriteUrl("http://www.fsnews.it/cms-file/audio/fsnews/bollettino_radio.mp3"));
                Intent intent = new Intent();
                intent.setDataAndType(url, "audio/mp3");
                // startActivity throws when no app can handle the intent; catching it shows a
                // short toast instead of crashing.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.no_audio_player, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 4: {
                if (hasFragmentContainer) {
                    AdBannerManager.showFragmentContainer(listView, fragmentContainer);
                    fragmentVisible = true;
                    // This destination receives no arguments.
                    Fragment fragment = new NewsViaggiatrenoFragment();
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.fragmentContainer, fragment, "newsFragment")
                            .commitAllowingStateLoss();
                } else {
                    startActivity(new Intent(getActivity(), NewsViaggiatrenoActivity.class));
                }
                break;
            }
            case 5: {
                Bundle args = new Bundle();
                // The fixed handle goes under the "handle" key, which TwitterFragment reads in
                // onCreate and TwitterActivity uses as its title.
                args.putString("handle", "@PrinoLio");
                if (hasFragmentContainer) {
                    AdBannerManager.showFragmentContainer(listView, fragmentContainer);
                    fragmentVisible = true;
                    Fragment fragment = new TwitterFragment();
                    fragment.setArguments(args);
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.fragmentContainer, fragment, "newsFragment")
                            .commitAllowingStateLoss();
                } else {
                    Intent intent = new Intent(getActivity(), TwitterActivity.class);
                    intent.putExtras(args);
                    startActivity(intent);
                }
                break;
            }
        }
    }
}
