/*
 * Loads the feed for one account handle through TwitterLoader and shows it with the same
 * NewsAdapter used for news lists. The handle is read from the arguments in onCreate and then
 * passed to the loader and to Analytics in onActivityCreated. A loading flag, together with
 * options-menu invalidation, shows a progress item until the loader delivers its result.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.elvarix.orariotreni.app.adapters.NewsAdapter;
import org.elvarix.orariotreni.model.News;
import org.elvarix.treni_lite.R;

import app.common.util.helpers.Analytics;

public class TwitterFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    private ListView listView;
    private boolean loading;
    /**
     * Empty when there are no arguments; if the bundle lacks "handle", getString yields null.
     */
    private String handle;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loading = true;
        getActivity().supportInvalidateOptionsMenu();
        // Loader id 0 with no bundle, because onCreateLoader takes the handle from the field
        // instead.
        getLoaderManager().initLoader(0, null, this);
        Analytics.trackScreen(handle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        handle = args != null ? args.getString("handle") : "";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.progress, menu);
        MenuItem progress = menu.findItem(R.id.progress);
        // Visible from onActivityCreated until onLoadFinished clears the flag and invalidates the
        // menu.
        progress.setVisible(loading);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, null);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setItemsCanFocus(true);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);

        return view;
    }

    @Override
    public Loader<List<?>> onCreateLoader(int id, Bundle args) {
        // Each fragment instance loads for the handle it was created with; a different account
        // needs a new fragment.
        return new TwitterLoader(getActivity(), handle);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader is typed as List<?>, but its result is cast to List<News> for the adapter, so
        // TwitterLoader must produce News items.
        listView.setAdapter(new NewsAdapter(getActivity(), (List<News>) data, this));

        loading = false;
        // Rebuilding the menu now hides the progress item.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onClick(View view) {
    }
}
