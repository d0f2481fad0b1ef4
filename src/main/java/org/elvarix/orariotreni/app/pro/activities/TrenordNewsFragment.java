/*
 * Loads one of two news pages through a loader, lists the results, and opens a tapped item in
 * NewsReadActivity. onCreate picks the feed index from the arguments, onActivityCreated marks
 * loading and starts the loader, and onLoadFinished fills the list and clears the flag. Each
 * change of the loading flag is followed by an options-menu invalidation, which calls
 * onCreateOptionsMenu again and so shows or hides the progress item.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.content.Intent;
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

public class TrenordNewsFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    /**
     * Indexed by newsType; the order must match the titles in TrenordNewsActivity and the type
     * values 0 and 1 sent by TrenordFragment.
     */
    private static final String urls[] = {
            "http://www.trenord.it/it/media-news/avvisi.aspx",
            "http://www.trenord.it/it/media-news/promozioni.aspx",
    };

    private ListView listView;
    private int newsType;
    /**
     * Controls whether the progress menu item is shown; true from onActivityCreated until
     * onLoadFinished.
     */
    private boolean loading;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loading = true;
        getActivity().supportInvalidateOptionsMenu();

        // When the fragment is recreated, initLoader reuses the existing loader with id 0, so a
        // finished result is delivered again rather than fetched anew.
        getLoaderManager().initLoader(0, null, this);
        Analytics.trackScreen("News Trenord");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // Without arguments the first feed, index 0, is used.
        newsType = args != null ? args.getInt("type", 0) : 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.progress, menu);
        MenuItem progress = menu.findItem(R.id.progress);
        // Reflects the current loading state each time the menu is rebuilt after an invalidation.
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
    public Loader<List<News>> onCreateLoader(int id, Bundle args) {
        // The loader is built from the URL at newsType, so a type other than 0 or 1 fails here
        // with an index error.
        return new NewsLoader(getActivity(), urls[newsType]);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Unchecked cast: the loader created in onCreateLoader yields a List of News.
        final List<News> list = (List<News>) data;
        listView.setAdapter(new NewsAdapter(getActivity(), list, this));

        loading = false;
        // Rebuilding the menu now hides the progress item.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onClick(View view) {
        // Expects the tapped view's tag to hold the News item; its url and title are forwarded as
        // extras.
        News news = (News) view.getTag();
        Intent intent = new Intent(getActivity(), NewsReadActivity.class);
        intent.putExtra("url", news.url);
        intent.putExtra("title", news.title);
        startActivity(intent);
    }
}
