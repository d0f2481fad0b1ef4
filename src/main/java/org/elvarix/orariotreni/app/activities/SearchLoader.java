package org.elvarix.orariotreni.app.activities;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Iterator;

import org.elvarix.orariotreni.app.db.RecentSearch;
import org.elvarix.orariotreni.app.db.StarredStation;
import org.elvarix.orariotreni.app.db.StarredTrain;

/**
 * Loads the lists of the timetable search form: the recent searches always, with the starred
 * ones only when searches is set, and the starred trains and stations when their flags are set
 * (else those lists are empty).
 */
public class SearchLoader extends AsyncTaskLoader<SearchData> {
    private final boolean searches;
    private final boolean trains;
    private final boolean stations;
    private SearchData data;

    public SearchLoader(Context context, boolean searches, boolean trains, boolean stations) {
        super(context);
        this.searches = searches;
        this.trains = trains;
        this.stations = stations;
    }

    @Override
    public SearchData loadInBackground() {
        SearchData result = new SearchData();
        result.recentSearches = RecentSearch.loadAll();
        if (!searches) {
            for (Iterator<RecentSearch> it = result.recentSearches.iterator(); it.hasNext(); ) {
                if (it.next().starred) {
                    it.remove();
                }
            }
        }
        result.starredTrains = trains ? StarredTrain.loadStarred() : new ArrayList<StarredTrain>();
        result.starredStations = stations ? StarredStation.loadStarred() : new ArrayList<StarredStation>();
        return result;
    }

    @Override
    public void deliverResult(SearchData data) {
        this.data = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        } else {
            forceLoad();
        }
    }
}
