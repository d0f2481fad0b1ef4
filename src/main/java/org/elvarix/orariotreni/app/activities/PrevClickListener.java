/*
 * Starts a PrevSolutionsTask on the fragment's executor and keeps it in the fragment, which is how
 * later clicks tell whether a fetch is still pending.
 */
package org.elvarix.orariotreni.app.activities;

import android.os.AsyncTask;
import android.view.View;

/**
 * "Earlier solutions": fetches the span before unless that fetch is running already.
 */
class PrevClickListener implements View.OnClickListener {
    private final SearchResultsFragment fragment;

    PrevClickListener(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Nothing is fetched before a first search result exists, and a task still PENDING or
        // RUNNING blocks a second one.
        if (fragment.searchResult != null && (fragment.prevSolutionsTask == null
                || fragment.prevSolutionsTask.getStatus() == AsyncTask.Status.FINISHED)) {
            fragment.prevSolutionsTask = new PrevSolutionsTask(fragment);
            fragment.prevSolutionsTask.executeOnExecutor(fragment.executor);
        }
    }
}
