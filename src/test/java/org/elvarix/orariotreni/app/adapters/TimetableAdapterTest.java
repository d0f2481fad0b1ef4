/*
 * Checks how TimetableAdapter flattens a day heading and solutions into rows. Each trip gets its
 * own row, and two further rows are dropped once setShowStatus and setShowLoading are both false.
 * Only a solution's first trip row shows the menu, whose tag is the trip, and each row area's tag
 * is its position. A provider given to the constructor keeps only that provider's solutions, and
 * with 12 in place of 24 the title uses 12-hour times.
 */
package org.elvarix.orariotreni.app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.Arrays;
import java.util.List;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.treni_lite.R;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimetableAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);

    /**
     * Trip i runs from Ai at (8+i):05 to Bi at (9+i):45. So the two-trip solution's trips are
     * 08:05–09:45 and 09:05–10:45.
     */
    private static Solution solution(Timetable.Provider provider, int trips) {
        Solution solution = new Solution();
        solution.provider = provider;
        for (int i = 0; i < trips; i++) {
            Trip trip = new Trip();
            trip.from = "A" + i;
            trip.to = "B" + i;
            trip.departureTime = new DateTime(2024, 5, 6, 8 + i, 5);
            trip.arrivalTime = new DateTime(2024, 5, 6, 9 + i, 45);
            solution.trips.add(trip);
        }
        return solution;
    }

    @Test
    public void solutionsGiveOneRowPerTrainWithTheMenuOnTheFirst() {
        Solution direct = solution(Timetable.Provider.TRENITALIA, 1);
        Solution change = solution(Timetable.Provider.ITALO, 2);
        List<Object> items = Arrays.<Object>asList("Monday", direct, change);

        TimetableAdapter full = new TimetableAdapter(activity, null, null, items, false, 24, true, null);
        // The heading plus 1 + 2 trip rows makes 4, and the other 2 rows go once both setters
        // below are false.
        assertEquals(6, full.getCount());
        full.setShowStatus(false);
        full.setShowLoading(false);
        assertEquals(4, full.getCount());
        // Rows are the heading at 0, the direct trip at 1, and the change's trips at 2 and 3.
        assertSame(change.trips.get(1), full.getItem(3));
        View first = full.getView(2, null, parent);
        assertEquals(View.VISIBLE, first.findViewById(R.id.btMenu).getVisibility());
        assertSame(change.trips.get(0), first.findViewById(R.id.btMenu).getTag());
        assertEquals(2, first.findViewById(R.id.vItem).getTag());
        // The second trip of the same solution gets no menu.
        assertEquals(View.GONE, full.getView(3, null, parent).findViewById(R.id.btMenu).getVisibility());

        TimetableAdapter italo = new TimetableAdapter(activity, null, null, items, false, 12, false, Timetable.Provider.ITALO);
        italo.setShowStatus(false);
        italo.setShowLoading(false);
        // Only the heading and the two-trip solution remain, so its first trip moves to row 1.
        assertEquals(3, italo.getCount());
        View row = italo.getView(1, null, parent);
        // This adapter was built with the flag before the provider set to false, and its first
        // trip row shows no menu.
        assertEquals(View.GONE, row.findViewById(R.id.btMenu).getVisibility());
        // With 12, the title gives 8:05 AM rather than 08:05.
        assertTrue(((TextView) row.findViewById(R.id.tvTitle)).getText().toString().startsWith("8:05 AM – 9:45 AM"));
    }
}
