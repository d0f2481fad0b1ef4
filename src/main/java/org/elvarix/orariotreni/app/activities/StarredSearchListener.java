package org.elvarix.orariotreni.app.activities;

import android.content.DialogInterface;
import android.widget.Toast;

import org.elvarix.orariotreni.app.db.RecentSearch;
import org.elvarix.treni_lite.R;

/**
 * Stars the search (R.array.starred_search_types): the route itself (RecentSearch.TYPE_NORMAL),
 * or the route at this time of day (TYPE_TIME) or at this date and time (TYPE_DATETIME), which
 * are entries of their own.
 */
class StarredSearchListener implements DialogInterface.OnClickListener {
    private final SearchResultsFragment fragment;

    StarredSearchListener(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RecentSearch search = fragment.recentSearch;
        if (which != RecentSearch.TYPE_NORMAL || search == null) {
            search = new RecentSearch(fragment.departure, fragment.arrival);
            search.type = which;
            search.dateTime = fragment.date.getMillis();
        }
        search.starred = true;
        RecentSearch.save(search);
        Toast.makeText(fragment.getActivity(), R.string.search_starred, Toast.LENGTH_SHORT).show();
    }
}
