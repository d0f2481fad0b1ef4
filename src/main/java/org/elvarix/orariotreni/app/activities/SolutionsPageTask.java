/*
 * Loads one more span of search results for SearchResultsFragment. With later set, the span starts
 * where the current results end; otherwise it is the span just before their start. The request
 * goes through SolutionsLoader.search with the fragment's route and filters. The page is merged
 * into the SearchResult captured at construction and sorted by the fragment's sortingIndex, and
 * the adapter then gets the merged rows.
 */
package org.elvarix.orariotreni.app.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.joda.time.DateTime;
import org.elvarix.orariotreni.app.adapters.ResultsAdapter;
import org.elvarix.treni_lite.R;

/**
 * Fetches the solutions of the span before (earlier) or after (later) the one the results cover
 * and adds them; the page's load-more row shows its progress meanwhile.
 */
class SolutionsPageTask extends AsyncTask<Void, Void, SearchResult> {
    private final SearchResultsFragment fragment;
    private final boolean later;
    private final Context context;
    private final SearchResult current;

    SolutionsPageTask(SearchResultsFragment fragment, boolean later) {
        this.fragment = fragment;
        this.later = later;
        // The application context is kept so the background work does not hold the activity;
        // getActivity() must be non-null when the task is built.
        this.context = fragment.getActivity().getApplicationContext();
        // This captured result is the one that grows, even if the fragment swaps in another
        // meanwhile.
        this.current = fragment.searchResult;
    }

    /** A load-more row: child 0 is its progress, child 1 its button. */
    static void setPaging(ViewGroup layout, boolean progress, boolean button) {
        layout.getChildAt(0).setVisibility(progress ? View.VISIBLE : View.INVISIBLE);
        layout.getChildAt(1).setVisibility(button ? View.VISIBLE : View.INVISIBLE);
    }

    private ViewGroup layout() {
        return later ? fragment.nextSolutionsLayout : fragment.prevSolutionsLayout;
    }

    @Override
    protected void onPreExecute() {
        setPaging(layout(), true, false);
    }

    @Override
    protected SearchResult doInBackground(Void... params) {
        // With a 3-hour span and results covering 10:00 to 13:00, later searches from 13:00 and
        // earlier from 07:00. The span is read from the settings again at this point.
        DateTime from = later ? current.to : current.from.minusHours(SolutionsLoader.span(context));
        return SolutionsLoader.search(context, fragment.departure, fragment.arrival, from, fragment.providers,
                fragment.solutionsType, fragment.solutionsMode);
    }

    @Override
    protected void onPostExecute(SearchResult page) {
        // A detached fragment drops the page and leaves the row as it is.
        if (!fragment.isAdded()) {
            return;
        }
        // The button returns before the failure check, so a failed page can be retried.
        setPaging(layout(), false, true);
        // No response means the search failed; networkError picks the network message over the
        // generic one.
        if (page.response == null) {
            Toast.makeText(context, page.networkError ? R.string.search_error_network : R.string.error_generic, Toast.LENGTH_SHORT).show();
            return;
        }
        current.add(page, fragment.sortingIndex);
        ResultsAdapter adapter = fragment.getResultsAdapter();
        if (adapter != null) {
            adapter.setItems(current.items);
        }
    }
}
