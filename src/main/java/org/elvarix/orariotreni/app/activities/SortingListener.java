package org.elvarix.orariotreni.app.activities;

import android.content.DialogInterface;

/**
 * The sorting dialog: orders the rows by the chosen key (SearchResult.SORT_*), for this search
 * and the pages added later.
 */
class SortingListener implements DialogInterface.OnClickListener {
    private final SearchResultsFragment fragment;

    SortingListener(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.sortingIndex = which;
        if (fragment.searchResult != null && fragment.getResultsAdapter() != null) {
            fragment.searchResult.sort(which);
            fragment.getResultsAdapter().setItems(fragment.searchResult.items);
        }
    }
}
