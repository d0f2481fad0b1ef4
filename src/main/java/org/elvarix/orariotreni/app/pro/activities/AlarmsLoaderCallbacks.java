/*
 * onCreateLoader builds an AlarmsLoader on the fragment's activity. onLoadFinished wraps the
 * sections in a new AlarmsAdapter, which is also given the fragment. onLoaderReset detaches the
 * adapter from the grid so it no longer shows the old list.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import java.util.List;

import org.elvarix.orariotreni.app.pro.adapters.AlarmSectionItem;
import org.elvarix.orariotreni.app.pro.adapters.AlarmsAdapter;

/**
 * Loads the alarms of an AlarmsFragment and shows them in its grid, or its empty view when there
 * are none.
 */
class AlarmsLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<AlarmSectionItem>> {
    private final AlarmsFragment fragment;

    AlarmsLoaderCallbacks(AlarmsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<List<AlarmSectionItem>> onCreateLoader(int id, Bundle args) {
        return new AlarmsLoader(fragment.getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<AlarmSectionItem>> loader, List<AlarmSectionItem> sections) {
        fragment.gridView.setAdapter(new AlarmsAdapter(fragment.getActivity(), sections, fragment));
        // Exactly one of the grid and the empty view is visible. An empty section list hides the
        // grid and shows the empty view; any other list does the reverse.
        fragment.gridView.setVisibility(sections.isEmpty() ? View.GONE : View.VISIBLE);
        fragment.emptyView.setVisibility(sections.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<List<AlarmSectionItem>> loader) {
        fragment.gridView.setAdapter(null);
    }
}
