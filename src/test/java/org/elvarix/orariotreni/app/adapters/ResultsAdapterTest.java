/*
 * Builds two solutions with fixed times and checks the rows of ResultsAdapter. Compact rows show
 * the times, a summary of provider, changes and solutions type, and the trains joined with ›. It
 * checks when the return, buy and menu buttons show, and that setOutwardProvider hides buy on
 * other providers' rows. After setRowType, a reused row lists one child view per trip. A second
 * adapter, built with both boolean flags false and type ALL, drops the menu and return buttons and
 * the type from the summary.
 */
package org.elvarix.orariotreni.app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.treni_lite.R;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rows of the search results. */
@RunWith(RobolectricTestRunner.class)
public class ResultsAdapterTest {

    /**
     * Each trip starts where the previous one ended, and the minutes are split by integer
     * division. So 60 minutes over two trains gives 08:00–08:30 and 08:30–09:00, and 90 over one
     * gives 08:00–09:30. A remainder is dropped: 61 over two still ends at 09:00.
     */
    private static Solution solution(Timetable.Provider provider, int minutes, String... trains) {
        Solution solution = new Solution();
        solution.provider = provider;
        solution.buyable = true;
        DateTime time = new DateTime(2024, 5, 1, 8, 0);
        for (String name : trains) {
            Trip trip = new Trip();
            trip.train = new Train();
            trip.train.category = "R";
            trip.train.name = name;
            trip.departureTime = time;
            time = time.plusMinutes(minutes / trains.length);
            trip.arrivalTime = time;
            solution.trips.add(trip);
        }
        return solution;
    }

    @Test
    public void rowsOfferBuyReturnAndTrainLinesByLegAndRowType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(activity);
        // The solution at 0 is the slower one, taking 90 minutes. The one at 1 has two trains and
        // takes 60 minutes.
        Solution slow = solution(Timetable.Provider.TRENITALIA, 90, "9513");
        Solution quick = solution(Timetable.Provider.ITALO, 60, "9921", "2345");
        List<Object> items = new ArrayList<>(List.of(slow, quick));
        ResultsAdapter adapter = new ResultsAdapter(activity, null, null, items, true, ResultsAdapter.ROW_COMPACT, true,
                Timetable.SolutionsType.FASTEST);

        // Row 1 spans 08:00 to 09:00 because its times are the first departure and the last
        // arrival.
        View row = adapter.getView(1, null, parent);
        assertEquals("08:00 → 09:00", ((TextView) row.findViewById(R.id.tvTimes)).getText().toString());
        // The change count is one for two trips. The fastest tag shows on this row, and it is the
        // quicker of the two solutions.
        assertEquals("Italo · 1 change · fastest", ((TextView) row.findViewById(R.id.tvSummary)).getText().toString());
        assertEquals("R 9921 › R 2345", ((TextView) row.findViewById(R.id.tvTrains)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btReturn).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btBuy).getVisibility());
        // Compact rows hide the per-trip list.
        assertEquals(View.GONE, row.findViewById(R.id.llTrips).getVisibility());

        // on the return leg only the outward's provider sells the ticket
        adapter.setOutwardProvider(Timetable.Provider.TRENITALIA);
        // getView is called again after the change, so the new rule shows on the next bind of each
        // row.
        assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.btBuy).getVisibility());
        assertEquals(View.VISIBLE, adapter.getView(0, null, parent).findViewById(R.id.btBuy).getVisibility());

        // The compact row is passed back as convertView, so switching the row type must also fill
        // in the per-trip list on a reused view.
        adapter.setRowType(ResultsAdapter.ROW_DETAILED);
        ViewGroup lines = (ViewGroup) adapter.getView(1, row, parent).findViewById(R.id.llTrips);
        // There is one line per trip, each tagged with its own Trip object.
        assertEquals(2, lines.getChildCount());
        assertSame(quick.trips.get(1), lines.getChildAt(1).getTag());
        // The first line starts with its trip's departure time.
        assertTrue(((TextView) lines.getChildAt(0)).getText().toString().startsWith("08:00"));

        ResultsAdapter plain = new ResultsAdapter(activity, null, null, items, false, ResultsAdapter.ROW_COMPACT, false,
                Timetable.SolutionsType.ALL);
        View plainRow = plain.getView(1, null, parent);
        assertEquals(View.GONE, plainRow.findViewById(R.id.btMenu).getVisibility());
        assertEquals(View.GONE, plainRow.findViewById(R.id.btReturn).getVisibility());
        // Built with type ALL, the summary has no type at the end.
        assertEquals("Italo · 1 change", ((TextView) plainRow.findViewById(R.id.tvSummary)).getText().toString());
    }
}
