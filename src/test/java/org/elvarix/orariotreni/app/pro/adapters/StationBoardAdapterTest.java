/*
 * Tests StationBoardAdapter, which lists a station board's trains and, for departures, puts a help
 * row first. The test builds a departures adapter, constructed with 1, and an arrivals adapter,
 * constructed with 2. It checks row text, the tags that clicks carry, and that the selection stays
 * on its train when the help row is removed. It ends by showing that once the stationboard
 * preference is off, setItems lists the trains without the help row.
 */
package org.elvarix.orariotreni.app.pro.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.StationBoard.StationBoardTrain;
import org.elvarix.treni_lite.R;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationBoardAdapterTest {

    /**
     * Every train shares category R and an 08:15 time, so rows differ only in name, stations and
     * delay.
     */
    private static StationBoardTrain train(String name, String from, String to, int delay) {
        StationBoardTrain train = new StationBoardTrain();
        train.name = name;
        train.category = "R";
        train.from = from;
        train.to = to;
        train.dateTime = new DateTime(2024, 5, 10, 8, 15);
        train.delay = delay;
        return train;
    }

    @Test
    public void departuresLeadWithTheHelpRowAndRowsTellTheirListAndPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<View> clicked = new ArrayList<>();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v);
            }
        };
        // Departure trains have a destination and no origin; the arrival below has the opposite.
        List<StationBoardTrain> trains = Arrays.asList(train("2345", null, "Como Lago", 5), train("10911", null, "Bergamo", 0));
        StationBoardAdapter departures = new StationBoardAdapter(activity, 1, trains, listener, null);
        FrameLayout parent = new FrameLayout(activity);

        // Two trains plus the help row at position 0.
        assertEquals(3, departures.getCount());
        View help = departures.getView(0, null, parent);
        help.findViewById(R.id.btHelpOk).performClick();
        // The help's OK button carries the tag 0.
        assertEquals(0, clicked.get(0).getTag());
        View row = departures.getView(1, null, parent);
        assertEquals("Como Lago", ((TextView) row.findViewById(R.id.tvStation)).getText().toString());
        assertEquals("08:15", ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
        // A delay of 5 reads "+5 min", while a delay of 0 shows empty text.
        assertEquals("+5 min", ((TextView) row.findViewById(R.id.tvDelay)).getText().toString());
        assertEquals("", ((TextView) departures.getView(2, null, parent).findViewById(R.id.tvDelay)).getText().toString());
        row.findViewById(R.id.vItem).performClick();
        // A train row's tag is an int pair holding the list number given to the constructor and
        // the row's position, both 1 here.
        assertArrayEquals(new int[]{1, 1}, (int[]) clicked.get(1).getTag());

        // the selection follows its train when the help row goes
        departures.setSelected(2);
        assertTrue(departures.getView(2, null, parent).findViewById(R.id.vItem).isActivated());
        // Removing position 0, the help row, shifts the trains up by one. The selection must stay
        // on the second train, not on whatever now sits at position 2.
        departures.removeItem(0);
        assertSame(trains.get(1), departures.getSelectedItem());
        assertSame(trains.get(0), departures.getItem(0));
        departures.clearSelection();
        assertNull(departures.getSelectedItem());

        // arrivals show the origin and no help; a dismissed help does not come back
        StationBoardAdapter arrivals = new StationBoardAdapter(activity, 2, Arrays.asList(train("2366", "Como Lago", null, 0)), listener, null);
        // Arrivals have no help row, so the count equals the number of trains.
        assertEquals(1, arrivals.getCount());
        assertEquals("Como Lago", ((TextView) arrivals.getView(0, null, parent).findViewById(R.id.tvStation)).getText().toString());
        // With the stationboard preference off, the help counts as dismissed, so setItems lists
        // the trains alone from position 0.
        AppPreferences.getInstance(activity).putBoolean("stationboard", false);
        departures.setItems(trains);
        assertEquals(2, departures.getCount());
        assertSame(trains.get(0), departures.getItem(0));
    }
}
