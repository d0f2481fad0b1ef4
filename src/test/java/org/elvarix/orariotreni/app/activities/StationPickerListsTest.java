/*
 * Tests the station loader and the station adapter directly, on a bare activity rather than a
 * screen. Without a location the loader orders stations by non-increasing priority; given one, it
 * puts the nearest first. It also returns the starred stations. The adapter's filter finishes
 * asynchronously, so filter polls until its listener fires. names turns adapter items, whether
 * stations or headers, into strings for comparison.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Filter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.elvarix.orariotreni.app.adapters.StationAdapter;
import org.elvarix.orariotreni.app.data.NearbyStations;
import org.elvarix.orariotreni.app.db.StarredStation;
import org.elvarix.orariotreni.model.Station;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationPickerListsTest {
    /**
     * A bare activity is enough context for the loader, the adapter and its row views.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void loaderPutsMainStationsFirstUntilLocatedThenTheNearest() {
        StarredStation pisa = new StarredStation("Pisa Centrale");
        pisa.starred = true;
        // Saved as starred, so the loader's starred list includes it.
        StarredStation.save(pisa);

        StationLoader unlocated = new StationLoader(activity, null);
        StationResult plain = unlocated.loadInBackground();
        // Without a location the loader does not report itself complete; with one it does.
        assertFalse(unlocated.isComplete());
        assertEquals("Bari Centrale", plain.items.get(0).name);
        // Each item's priority is at least the next one's, so the order never rises.
        for (int i = 1; i < plain.items.size(); i++) {
            assertTrue(plain.items.get(i - 1).priority >= plain.items.get(i).priority);
        }
        assertEquals("Pisa Centrale", plain.starred.get(0).name);

        Location here = new Location("test");
        here.setLatitude(43.70);
        here.setLongitude(10.40);
        // These coordinates make Pisa Centrale the nearest station, so it leads once a location is
        // given.
        StationLoader located = new StationLoader(activity, here);
        assertTrue(located.isComplete());
        assertEquals("Pisa Centrale", located.loadInBackground().items.get(0).name);
    }

    @Test
    public void adapterNarrowsToWordStartsWithTheUsersStationsFirst() throws Exception {
        StarredStation starred = new StarredStation("Bologna Centrale");
        starred.starred = true;
        StarredStation recent = new StarredStation("Bolzano");
        List<Station> all = NearbyStations.load(activity);

        // The last argument makes this the picker, where the user's stations, starred and recent
        // alike, come before the matches from the full list.
        StationAdapter picker = new StationAdapter(activity, null, null, null, true);
        picker.setData(all, Arrays.asList(starred, recent));
        filter(picker, "bol");
        // the shipped list keeps its own order: Bolzano comes before Bologna in it
        assertEquals(Arrays.asList("Bologna Centrale", "Bolzano", "Bolzano", "Bologna Centrale"), names(picker));
        // Entries are kept separately even when names repeat: index 1 is the recent StarredStation
        // object itself.
        assertSame(recent, picker.getItem(1));
        // Matching ignores case and hits the start of any word, so "CENTR" finds Milano Centrale's
        // second word but not Bolzano.
        filter(picker, "CENTR");
        assertTrue(names(picker).contains("Milano Centrale"));
        assertFalse(names(picker).contains("Bolzano"));

        // Outside the picker only starred ones come first, under headers.
        StationAdapter list = new StationAdapter(activity, all, null, null, false);
        // With headers on, the starred matches and the full list's matches each sit under a
        // header, and the recent station is not put first.
        list.setShowHeader(true);
        list.setData(all, Arrays.asList(starred, recent));
        filter(list, "bolo");
        assertEquals(Arrays.asList(activity.getString(R.string.starred_stations), "Bologna Centrale",
                activity.getString(R.string.all_stations), "Bologna Centrale"), names(list));
        FrameLayout parent = new FrameLayout(activity);
        // Row 1, the starred station, shows its star button tagged with that StarredStation; row
        // 3, from the full list, hides the button.
        View starredRow = list.getView(1, null, parent).findViewById(R.id.btStarred);
        assertEquals(View.VISIBLE, starredRow.getVisibility());
        assertSame(starred, starredRow.getTag());
        assertEquals(View.GONE, list.getView(3, null, parent).findViewById(R.id.btStarred).getVisibility());
    }

    private static void filter(StationAdapter adapter, String text) throws InterruptedException {
        // A one-element array gives the anonymous listener a flag it can set and the loop can
        // read.
        final boolean[] done = new boolean[1];
        adapter.getFilter().filter(text, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                done[0] = true;
            }
        });
        // Up to 400 rounds of 5 ms, about 2 seconds: sleeping lets the filter's background work
        // finish, and idling the main looper lets the result be published and the listener run.
        for (int i = 0; i < 400 && !done[0]; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the listener never ran within that time.
        assertTrue(done[0]);
    }

    private static List<String> names(StationAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Header entries are not stations, so their toString supplies the header text.
            names.add(item instanceof Station ? ((Station) item).name : item.toString());
        }
        return names;
    }
}
