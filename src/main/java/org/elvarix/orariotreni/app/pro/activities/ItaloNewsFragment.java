/*
 * Loads the Italo news list through loader 0 and shows it, opening a tapped item's rewritten URL
 * with an ACTION_VIEW intent. While the load runs, loading is true and the options menu shows a
 * progress item. onLoadFinished sets the adapter, clears the flag and invalidates the menu so the
 * progress item disappears. Each news row carries its News object as tag for onClick.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.content.Intent;
import android.net.Uri;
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
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.treni_lite.R;
import app.common.util.helpers.Analytics;

public class ItaloNewsFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    private ListView newsList;
    private boolean loading;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before invalidating the menu so the rebuilt menu shows the progress item.
        loading = true;
        getActivity().supportInvalidateOptionsMenu();
        getLoaderManager().initLoader(0, null, this);
        // The screen view is tracked each time the fragment's activity is created.
        Analytics.trackScreen("Italo Informa");
    }

    public void onClick(View v) {
        News news = (News) v.getTag();
        // The item's URL goes through WebClient.rewriteUrl before being parsed and opened.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WebClient.rewriteUrl(news.url))));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public Loader<List<News>> onCreateLoader(int id, Bundle args) {
        return new ItaloNewsLoader(getActivity());
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.progress, menu);
        MenuItem progress = menu.findItem(R.id.progress);
        // The progress item's visibility follows the loading flag on every menu rebuild.
        progress.setVisible(loading);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_news, null);
        newsList = (ListView) root.findViewById(R.id.list);
        newsList.setItemsCanFocus(true);
        newsList.setFooterDividersEnabled(false);
        newsList.setHeaderDividersEnabled(false);
        newsList.setDividerHeight(0);
        return root;
    }

    public void onLoadFinished(Loader loader, Object data) {
        List<News> news = (List<News>) data;
        // A new adapter is set on each delivery, replacing the whole list.
        newsList.setAdapter(new NewsAdapter(getActivity(), news, this));
        loading = false;
        getActivity().supportInvalidateOptionsMenu();
    }

    public void onLoaderReset(Loader loader) {
    }

}
