/*
 * Loads news items in the background and lists them, opening a reader for the tapped item.
 * onCreate turns on the options menu. onActivityCreated sets the loading flag, refreshes the menu
 * so the progress item shows, and starts loader 0. onLoadFinished binds the loader's list to the
 * ListView through a NewsAdapter that also receives this fragment, then clears the flag and
 * refreshes the menu to hide progress. onClick expects the clicked view's tag to hold a News.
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

/**
 * Shows a list of news items from TrafficNewsLoader; tapping an item opens it in NewsReadActivity.
 */
public class NewsViaggiatrenoFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

  private ListView listView;
  /**
   * True from onActivityCreated until onLoadFinished; onCreateOptionsMenu reads it to decide
   * whether the progress item is visible.
   */
  private boolean loading;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    loading = true;
    getActivity().supportInvalidateOptionsMenu();
    // Id 0 is reused on recreation, so LoaderManager hands back the existing loader rather than
    // creating a new one.
    getLoaderManager().initLoader(0, null, this);
    Analytics.trackScreen("News Viaggiatreno");
  }

  @Override
  public void onClick(View view) {
    // The tag must be a News; a tag of another type fails the cast.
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
  }

  @Override
  public Loader<List<News>> onCreateLoader(int id, Bundle args) {
    return new TrafficNewsLoader(getActivity());
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.progress, menu);
    // Visibility only follows the flag when the menu is rebuilt, which is why every change to
    // loading is followed by supportInvalidateOptionsMenu.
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
    List<News> list = (List<News>) data;
    listView.setAdapter(new NewsAdapter(getActivity(), list, this));
    loading = false;
    // Rebuilds the menu so the progress item is now hidden.
    getActivity().supportInvalidateOptionsMenu();
  }

  @Override
  public void onLoaderReset(Loader loader) {
  }

}
