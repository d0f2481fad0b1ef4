package org.elvarix.orariotreni.app.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Trip;

/**
 * Long press on a result row (its first train) or on one of its trains: selects that train and
 * starts the alarm and calendar action mode, one at a time.
 */
class LongClickListener implements View.OnLongClickListener {
    private final SearchResultsFragment fragment;

    LongClickListener(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        if (fragment.actionMode == null) {
            Trip trip = v.getTag() instanceof Trip ? (Trip) v.getTag()
                    : ((Solution) fragment.getResultsAdapter().getItem((Integer) v.getTag())).trips.get(0);
            fragment.getResultsAdapter().select(trip);
            fragment.actionMode = ((AppCompatActivity) fragment.getActivity()).startSupportActionMode(fragment);
        }
        return true;
    }
}
