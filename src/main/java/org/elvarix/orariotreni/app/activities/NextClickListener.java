/*
 * Starts a NextSolutionsTask on the fragment's executor and keeps it in the fragment, which is how
 * later clicks tell whether a fetch is still pending.
 */
package org.elvarix.orariotreni.app.activities;

import android.os.AsyncTask;
import android.view.View;

/**
 * "Later solutions": fetches the next span unless that fetch is running already.
 */
class NextClickListener implements View.OnClickListener {
    private final SearchResultsFragment fragment;

    NextClickListener(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Nothing is fetched before a first search result exists, and a task still PENDING or
        // RUNNING blocks a second one.
        if (fragment.searchResult != null && (fragment.nextSolutionsTask == null
                || fragment.nextSolutionsTask.getStatus() == AsyncTask.Status.FINISHED)) {
            fragment.nextSolutionsTask = new NextSolutionsTask(fragment);
            fragment.nextSolutionsTask.executeOnExecutor(fragment.executor);
        }
    }
}
