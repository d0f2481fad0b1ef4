/*
 * Holds the three lists the search form shows, filled together by SearchLoader.
 */
package org.elvarix.orariotreni.app.activities;

import java.util.List;

import org.elvarix.orariotreni.app.db.RecentSearch;
import org.elvarix.orariotreni.app.db.StarredStation;
import org.elvarix.orariotreni.app.db.StarredTrain;

/**
 * What the timetable search form lists below itself.
 */
public class SearchData {
    /**
     * When SearchLoader's searches flag is off, starred searches are removed from this list; the
     * two starred lists are then empty unless their own flags are set.
     */
    public List<RecentSearch> recentSearches;
    public List<StarredTrain> starredTrains;
    public List<StarredStation> starredStations;
}
