/*
 * Runs the two saved-timetable loaders synchronously over timetables written through
 * SavedTimetables. It checks the flat list the list loader builds and the solutions the single
 * loader returns. The list loader mixes String group titles with TimetableDAO rows, grouped by
 * month or by route according to its mode argument. route() turns a row into its departure plus
 * the day of the month, so the order of the rows can be asserted compactly.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.elvarix.orariotreni.db.SavedTimetables;
import org.elvarix.orariotreni.db.TimetableDAO;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Timetable;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The loaders of the saved timetables screens, over the real stores. */
@RunWith(RobolectricTestRunner.class)
public class SavedTimetableLoadersTest {

    private static long save(String departure, String arrival, DateTime date) {
        // An empty solution list is enough here, since the list tests read only departure and
        // date.
        return SavedTimetables.saveTimetable(departure, arrival, date, Collections.<Solution>emptyList());
    }

    private static String route(Object table) {
        // Casts because the loader returns List<Object>; pass only a row, since a group title
        // String would throw ClassCastException.
        return ((TimetableDAO) table).departure + "/" + ((TimetableDAO) table).date.getDayOfMonth();
    }

    @Test
    public void listIsGroupedByMonthNewestFirstOrByRoute() {
        Context context = RuntimeEnvironment.getApplication();
        save("Milano", "Roma", new DateTime(2024, 3, 1, 8, 0));
        save("Milano", "Roma", new DateTime(2024, 5, 10, 8, 0));
        // The lowercase departure tests case-insensitive route sorting below, and the two May
        // entries test newest-first order within a month.
        save("bari", "Lecce", new DateTime(2024, 5, 2, 8, 0));

        // Mode 0 groups by month, newest month first, each title followed by its rows newest
        // first: May, Milano/10, bari/2, March, Milano/1, which makes five items.
        List<Object> byMonth = new SavedTimetablesLoader(context, 0).loadInBackground();
        assertEquals("May 2024", byMonth.get(0));
        assertEquals(Arrays.asList("Milano/10", "bari/2"), Arrays.asList(route(byMonth.get(1)), route(byMonth.get(2))));
        assertEquals("March 2024", byMonth.get(3));
        assertEquals("Milano/1", route(byMonth.get(4)));
        assertEquals(5, byMonth.size());

        // route titles sort without regard to case; within a route the newest comes first
        List<Object> byRoute = new SavedTimetablesLoader(context, SavedTimetablesLoader.GROUP_ROUTE).loadInBackground();
        // bari comes before Milano only because case is ignored; in plain String order, uppercase
        // M sorts before lowercase b.
        assertEquals("bari - Lecce", byRoute.get(0));
        assertEquals("Milano - Roma", byRoute.get(2));
        assertEquals(Arrays.asList("bari/2", "Milano/10", "Milano/1"), Arrays.asList(route(byRoute.get(1)), route(byRoute.get(3)), route(byRoute.get(4))));
    }

    @Test
    public void savedTimetableGivesItsSolutionsInOrderAndNoneForAnUnknownId() {
        Context context = RuntimeEnvironment.getApplication();
        Solution first = new Solution();
        first.provider = Timetable.Provider.ITALO;
        Solution second = new Solution();
        second.provider = Timetable.Provider.TRENORD;
        // The two solutions are stored in list order with different providers, so the order they
        // load in can be checked.
        long id = SavedTimetables.saveTimetable("Milano", "Roma", new DateTime(2024, 5, 1, 0, 0), Arrays.asList(first, second));

        List<Object> items = new SavedTimetableLoader(context, id).loadInBackground().items;
        assertEquals(2, items.size());
        assertSame(Timetable.Provider.ITALO, ((Solution) items.get(0)).provider);
        assertSame(Timetable.Provider.TRENORD, ((Solution) items.get(1)).provider);

        // id + 1 names no timetable saved in this test, and the loader answers with an empty items
        // list rather than null.
        assertTrue(new SavedTimetableLoader(context, id + 1).loadInBackground().items.isEmpty());
    }
}
