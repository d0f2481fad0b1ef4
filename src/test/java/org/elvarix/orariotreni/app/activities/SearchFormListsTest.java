/*
 * Checks the search form's data in two steps. SearchLoader reads recent searches, starred trains
 * and starred stations according to three boolean flags. TimetableAdapter then lays the loaded
 * lists out as title strings, each followed by its rows. The data holds one starred search, one
 * plain search, one starred train and one starred station, so each group's size is known.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import java.util.Collections;
import org.elvarix.orariotreni.app.adapters.TimetableAdapter;
import org.elvarix.orariotreni.app.db.RecentSearch;
import org.elvarix.orariotreni.app.db.StarredStation;
import org.elvarix.orariotreni.app.db.StarredTrain;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs on Robolectric so the local database and string resources are available without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFormListsTest {
    /**
     * A bare Activity serves only as the context for the loader, the adapter and the string
     * lookups.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void loaderFollowsTheListSettingsAndAdapterGroupsTheRows() {
        RecentSearch starred = new RecentSearch("Roma Termini", "Napoli Centrale");
        starred.starred = true;
        RecentSearch.save(starred);
        RecentSearch.save(new RecentSearch("Milano Centrale", "Torino Porta Nuova"));
        StarredTrain train = new StarredTrain();
        train.name = "9513";
        train.category = "FR";
        train.agency = "TI";
        train.starred = true;
        StarredTrain.save(train);
        StarredStation station = new StarredStation("Pisa Centrale");
        station.starred = true;
        StarredStation.save(station);

        // With all flags true, both searches come back and the starred train and starred station
        // lists are filled.
        SearchData all = new SearchLoader(activity, true, true, true).loadInBackground();
        assertEquals(2, all.recentSearches.size());
        assertEquals("9513", all.starredTrains.get(0).name);
        assertEquals("Pisa Centrale", all.starredStations.get(0).name);
        // With the flags false, the starred search is left out and both starred lists come back
        // empty rather than null.
        SearchData none = new SearchLoader(activity, false, false, false).loadInBackground();
        assertEquals(1, none.recentSearches.size());
        assertFalse(none.recentSearches.get(0).starred);
        assertTrue(none.starredTrains.isEmpty() && none.starredStations.isEmpty());

        TimetableAdapter adapter = new TimetableAdapter(activity, null, null);
        adapter.setData(all.recentSearches, true, all.starredTrains, all.starredStations);
        // Eight items, which are four titles each followed by one row: the starred search is
        // listed only in its own group, so the recent group holds just the plain search.
        assertEquals(8, adapter.getCount());
        assertEquals(activity.getString(R.string.starred_searches), adapter.getItem(0));
        assertEquals("Roma Termini", ((RecentSearch) adapter.getItem(1)).departure);
        assertEquals(activity.getString(R.string.recent_searches), adapter.getItem(2));
        assertEquals(activity.getString(R.string.starred_trains), adapter.getItem(4));
        assertEquals(activity.getString(R.string.starred_stations), adapter.getItem(6));
        // Without their own group the starred searches are listed with the recent ones.
        adapter.setData(all.recentSearches, false, Collections.<StarredTrain>emptyList(), Collections.<StarredStation>emptyList());
        // Three items, which are the title and both searches, starred one included; empty lists
        // add no title of their own.
        assertEquals(3, adapter.getCount());
        assertEquals(activity.getString(R.string.recent_searches), adapter.getItem(0));
    }
}
