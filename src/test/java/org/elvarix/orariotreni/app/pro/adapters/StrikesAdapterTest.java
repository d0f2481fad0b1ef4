/*
 * Tests how the strikes list adapter fills its rows, using two strikes: one revoked and spanning
 * two days with a guaranteed band, and one confirmed, on a single day and without a band. The
 * first row is built fresh. The same view is then passed back as the convert view for the second
 * row, so every field the first row set must be reset or hidden. The menu button's tag carries the
 * strike to the listener the adapter receives.
 */
package org.elvarix.orariotreni.app.pro.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elvarix.orariotreni.model.Strike;
import org.elvarix.treni_lite.R;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StrikesAdapterTest {

    /**
     * Builds a strike with a fixed agency and fixed localities, so the places line can be compared
     * exactly. The start and end times are stored as epoch milliseconds taken from the DateTime
     * values.
     */
    private static Strike strike(String title, DateTime start, DateTime end, String guaranteed, boolean revoked) {
        Strike strike = new Strike();
        strike.title = title;
        strike.agency = "Trenord";
        strike.localities = "Lombardia";
        strike.start = start.getMillis();
        strike.end = end.getMillis();
        strike.guaranteed = guaranteed;
        strike.revoked = revoked;
        return strike;
    }

    /**
     * Casts the found view to TextView, so an id that names another view type fails here with a
     * ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsTellPeriodStatusAndBandsAndTheMenuCarriesTheStrike() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<View> clicked = new ArrayList<>();
        Strike revoked = strike("Sciopero FS", new DateTime(2024, 5, 10, 21, 0), new DateTime(2024, 5, 11, 21, 0), "06:00-09:00", true);
        Strike sameDay = strike("Sciopero Trenord", new DateTime(2024, 5, 12, 9, 0), new DateTime(2024, 5, 12, 17, 0), "", false);
        // clicked::add collects each view the menu listener receives, so the test can read its tag
        // afterwards; the fourth constructor argument is left null.
        StrikesAdapter adapter = new StrikesAdapter(activity, Arrays.asList(revoked, sameDay), clicked::add, null);
        FrameLayout parent = new FrameLayout(activity);

        // A null convert view makes the adapter build a fresh row for position 0.
        View row = adapter.getView(0, null, parent);
        TextView title = (TextView) row.findViewById(R.id.tvTitle);
        // A revoked strike is drawn with its title struck through, and the status line shows the
        // revoked text.
        assertTrue((title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvStatus).getVisibility());
        assertEquals(activity.getString(R.string.strike_revoked), text(row, R.id.tvStatus));
        assertEquals(activity.getString(R.string.strike_guaranteed, "06:00-09:00"), text(row, R.id.tvGuaranteed));
        String period = text(row, R.id.tvDate);
        // The period spans two days, so the text must hold both day numbers and end with the end
        // time; the period itself is passed as the assertion message.
        assertTrue(period, period.contains("10") && period.contains("11") && period.endsWith("21:00"));
        // Agency and localities are joined by a spaced middle dot.
        assertEquals("Trenord · Lombardia", text(row, R.id.tvPlaces));
        // Clicking the menu button must hand the listener a view whose tag is the strike of that
        // row.
        row.findViewById(R.id.btMenu).performClick();
        assertSame(revoked, clicked.get(0).getTag());

        // the same row reused for a confirmed one-day strike without bands
        View reused = adapter.getView(1, row, parent);
        // title still refers to the TextView of the first row, which getView reused here, so this
        // proves the strike-through flag is cleared on reuse rather than merely absent from a new
        // view.
        assertFalse((title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Not revoked hides the status line, and an empty guaranteed string hides the band line.
        assertEquals(View.GONE, reused.findViewById(R.id.tvStatus).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.tvGuaranteed).getVisibility());
        period = text(reused, R.id.tvDate);
        // When start and end fall on the same day, the day appears once, followed by both times
        // joined by " - ".
        assertTrue(period, period.matches(".*12.* 09:00 - 17:00"));
        assertSame(sameDay, reused.findViewById(R.id.btMenu).getTag());
    }
}
