package org.elvarix.orariotreni.app.activities;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

/**
 * Runs the results screen's search (loader 0; argument "showBlaBlaCar") and shows what it brought.
 * While it runs, the earlier/later rows show their progress and any page fetch is dropped.
 */
class SearchLoaderCallbacks implements LoaderManager.LoaderCallbacks<SearchResult> {
    private final SearchResultsFragment fragment;

    SearchLoaderCallbacks(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<SearchResult> onCreateLoader(int id, Bundle args) {
        fragment.loading = true;
        fragment.getActivity().supportInvalidateOptionsMenu();
        if (fragment.nextSolutionsTask != null) {
            fragment.nextSolutionsTask.cancel(true);
        }
        if (fragment.prevSolutionsTask != null) {
            fragment.prevSolutionsTask.cancel(true);
        }
        SolutionsPageTask.setPaging(fragment.prevSolutionsLayout, true, false);
        SolutionsPageTask.setPaging(fragment.nextSolutionsLayout, true, false);
        return new SolutionsLoader(fragment.getActivity(), fragment.departure, fragment.arrival, fragment.date, fragment.providers,
                fragment.solutionsType, fragment.solutionsMode, fragment.sortingIndex, args != null && args.getBoolean("showBlaBlaCar"));
    }

    @Override
    public void onLoadFinished(Loader<SearchResult> loader, SearchResult result) {
        fragment.searchResult = result;
        fragment.loading = false;
        // earlier and later solutions are offered once the service has answered
        SolutionsPageTask.setPaging(fragment.prevSolutionsLayout, false, result.response != null);
        SolutionsPageTask.setPaging(fragment.nextSolutionsLayout, false, result.response != null);
        SearchResultsFragment.onSearchFinished(fragment);
    }

    @Override
    public void onLoaderReset(Loader<SearchResult> loader) {
        fragment.loading = false;
    }
}
