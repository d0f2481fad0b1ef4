/*
 * Fetches one of three RSS feeds in the background and lists its items, opening a reader for the
 * tapped one. onCreate reads the "type" argument, which onCreateLoader later uses to pick the feed
 * address for RssLoader. onActivityCreated sets the loading flag, refreshes the menu to show
 * progress and starts loader 0. onLoadFinished binds the result through NewsAdapter, then clears
 * the flag and refreshes the menu to hide progress.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.elvarix.orariotreni.app.adapters.NewsAdapter;
import org.elvarix.orariotreni.model.News;
import org.elvarix.treni_lite.R;

import app.common.util.helpers.Analytics;

public class RSSFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

  private ListView listView;
  private boolean loading;
  /**
   * Index into urls, set in onCreate before onCreateLoader reads it; 0 when there are no arguments
   * or no type key.
   */
  private int type;

  /**
   * Entries are picked by type, 0 to 2, in the same order as the titles in RSSActivity.
   */
  private static final String[] urls = new String[] {
          "http://www.fsnews.it/cms/v/index.jsp?vgnextoid=645968ae9d50a110VgnVCM10000080a3e90aRCRD",
          "http://www.fsnews.it/cms/v/index.jsp?vgnextoid=1c5968ae9d50a110VgnVCM10000080a3e90aRCRD",
          "http://www.fsnews.it/cms/v/index.jsp?vgnextoid=736968ae9d50a110VgnVCM10000080a3e90aRCRD"
  };

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    loading = true;
    getActivity().supportInvalidateOptionsMenu();
    // Id 0 is reused on recreation, so the existing loader is kept rather than replaced.
    getLoaderManager().initLoader(0, null, this);
    Analytics.trackScreen("News Trenitalia");
  }

  @Override
  public void onClick(View view) {
    // The view's tag must be a News for this cast to succeed.
    News news = (News) view.getTag();
    Intent intent = new Intent(getActivity(), NewsReadActivity.class);
    intent.putExtra("url", news.url);
    intent.putExtra("title", news.title);
    startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    type = getArguments() != null ? getArguments().getInt("type", 0) : 0;
  }

  @Override
  public Loader<List<News>> onCreateLoader(int id, Bundle args) {
    // A type outside 0 to 2 throws ArrayIndexOutOfBoundsException here.
    return new RssLoader(getActivity(), urls[type]);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.progress, menu);
    // Shown while loading is true; the menu is invalidated each time the flag changes so this is
    // re-evaluated.
    menu.findItem(R.id.progress).setVisible(loading);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_news, null);
    listView = (ListView) v.findViewById(R.id.list);
    listView.setItemsCanFocus(true);
    listView.setFooterDividersEnabled(false);
    listView.setHeaderDividersEnabled(false);
    listView.setDividerHeight(0);
    return v;
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    // Unchecked cast, needed because the raw LoaderCallbacks type delivers an Object.
    List<News> list = (List<News>) data;
    listView.setAdapter(new NewsAdapter(getActivity(), list, this));
    loading = false;
    // Rebuilds the menu so the progress item disappears.
    getActivity().supportInvalidateOptionsMenu();
  }

  @Override
  public void onLoaderReset(Loader loader) {
  }

}
