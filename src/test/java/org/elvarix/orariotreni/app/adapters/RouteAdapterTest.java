/*
 * Checks RouteAdapter's stop rows and its realtime card. train gives a two-stop train whose first
 * stop has only a departure and whose last has only an arrival. The first test sends every click
 * through one listener and reads the tag each button hands over. It also checks the time cells and
 * what removing a row does. The second test builds cards for a train not yet departed, one running
 * and one failed, through the static factories, and checks the status text, the checkpoint line,
 * the pin button and the progress view.
 */
package org.elvarix.orariotreni.app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elvarix.orariotreni.model.Realtime;
import org.elvarix.orariotreni.model.Stop;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteAdapterTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Stop times are plain HH:mm strings. Leaving one unset is what the tests use as an empty time
     * cell.
     */
    private static Train train() {
        Train train = new Train();
        train.name = "2345";
        train.category = "R";
        train.agency = "Trenord";
        Stop first = new Stop();
        first.station = "Milano Cadorna";
        first.departureTime = "08:15";
        Stop last = new Stop();
        last.station = "Como Lago";
        last.arrivalTime = "09:19";
        train.stops = Arrays.asList(first, last);
        return train;
    }

    /** The text of the view's child with that id, or null when it is not visible. */
    static String text(View view, int id) {
        TextView text = (TextView) view.findViewById(id);
        // INVISIBLE and GONE both give null, so where the difference matters the first test reads
        // the visibility directly.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    @Test
    public void rowsHandTheirButtonsWhatTheyStandFor() {
        final List<View> clicked = new ArrayList<>();
        // One listener serves the help button, the row and its menu. The recorded views let the
        // test read each tag afterwards.
        RouteAdapter adapter = new RouteAdapter(activity, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v);
            }
        }, null, 0);
        Train train = train();
        Stop last = train.stops.get(1);
        last.actualArrival = "09:22";
        // Positions are the help card at 0, the first stop at 1 and the last stop at 2.
        adapter.setItems(train, new ArrayList<Object>(Arrays.asList(new HelpItem("help"), train.stops.get(0), last)));
        FrameLayout parent = new FrameLayout(activity);

        // The help card's button hands its position, 0.
        adapter.getView(0, null, parent).findViewById(R.id.btHelpOk).performClick();
        View row = adapter.getView(2, null, parent);
        // The row area hands its position, 2, while the menu hands the Stop itself.
        row.findViewById(R.id.vItem).performClick();
        row.findViewById(R.id.btMenu).performClick();
        assertEquals(0, clicked.get(0).getTag());
        assertEquals(2, clicked.get(1).getTag());
        assertSame(last, clicked.get(2).getTag());
        // Once an actual time is set, it follows the scheduled one in brackets.
        assertEquals("09:19 (09:22)", text(row, R.id.tvArrival));
        assertEquals(null, text(row, R.id.tvDeparture));
        // an empty time cell keeps its column, so the times stay under their headings
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tvDeparture).getVisibility());
        assertEquals(View.INVISIBLE, adapter.getView(1, null, parent).findViewById(R.id.tvArrival).getVisibility());

        // a dismissed help card leaves the list; the rows after it move up
        adapter.removeItem(0);
        // After the removal, the last stop moves from position 2 to 1.
        assertSame(last, adapter.getItem(1));
    }

    @Test
    public void realtimeCardTellsTheStateAndPinsOnlyWithAListener() {
        Train train = train();
        Realtime waiting = new Realtime();
        // A Realtime with nothing set counts as not departed. The status gives the first stop's
        // scheduled departure and station, and with no listener the pin button stays hidden.
        View card = RouteAdapter.createView(activity, train, waiting, null, true, false);
        assertEquals("Not departed yet\nScheduled departure: 08:15 Milano Cadorna", text(card, R.id.tvStatus));
        assertEquals(View.GONE, card.findViewById(R.id.btPin).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.progress).getVisibility());

        Realtime running = new Realtime();
        running.departed = true;
        running.minutes = 3;
        running.checkpointTime = "08:44";
        running.checkpointLocation = "Saronno";
        // Once departed, the card shows the last checkpoint as time then place. Passing a listener
        // makes the pin button visible, and the progress view is hidden.
        card = RouteAdapter.createRealtimeView(activity, train, running, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, false, 0);
        assertEquals("Last checkpoint: 08:44 Saronno", text(card, R.id.tvCheckpoint));
        assertEquals(View.VISIBLE, card.findViewById(R.id.btPin).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.progress).getVisibility());
        // The compact style leaves the checkpoint line out, so text gives null.
        card = RouteAdapter.createRealtimeView(activity, train, running, null, false, RouteAdapter.STYLE_COMPACT);
        assertEquals(null, text(card, R.id.tvCheckpoint));

        Realtime failed = new Realtime();
        failed.errorCode = 404;
        failed.provider = "Trenord";
        // With an error code set, the status becomes the provider's name, a colon and the
        // no-information message.
        card = RouteAdapter.createView(activity, train, failed, null, false, false);
        assertEquals("Trenord: No realtime information for this train", text(card, R.id.tvStatus));
    }
}
