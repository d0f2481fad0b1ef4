/*
 * Shares one solution of a saved timetable from its share screen. setUp switches to pro. openShare
 * saves a timetable with two solutions, opens it in SavedTimetableActivity, finds the row for FR
 * 9517 and uses its first menu item to launch ShareTimetable. preview reads the text the screen
 * will send, and send presses the share button and returns the ACTION_SEND placed inside the
 * chooser. The checkboxes remove parts of the preview, the html box changes the type to text/html
 * with a Spanned body, and the boxes' states carry over to the next share screen.
 */
package org.elvarix.orariotreni.app.pro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.elvarix.orariotreni.app.ScreenTest;
import org.elvarix.orariotreni.app.activities.SavedTimetableActivity;
import org.elvarix.orariotreni.db.SavedTimetables;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.treni_lite.R;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sharing a saved timetable's solution (pro): the share screen's preview, its choices and what it sends. */
@RunWith(RobolectricTestRunner.class)
public class ShareTimetableTest extends ScreenTest {
    @Before
    public void setUp() {
        pro();
    }

    /**
     * Arrival is departure plus minutes, so 08:00 plus 179 gives the 10:59 seen in the preview.
     */
    private static Solution solution(String train, DateTime departure, int minutes, String price, String duration) {
        Trip trip = new Trip();
        trip.train = new Train();
        trip.train.category = "FR";
        trip.train.name = train;
        trip.from = "Milano Centrale";
        trip.to = "Roma Termini";
        trip.departureTime = departure;
        trip.arrivalTime = departure.plusMinutes(minutes);
        Solution solution = new Solution();
        solution.provider = Timetable.Provider.TRENITALIA;
        solution.trips.add(trip);
        solution.price = price;
        solution.duration = duration;
        return solution;
    }

    /** The share screen as the saved timetable's row menu opens it, for the second solution. */
    private ShareTimetable openShare() throws InterruptedException {
        // Midnight base day; each solution's departure time is set on it with withTime.
        DateTime day = new DateTime(2026, 5, 4, 0, 0);
        long id = SavedTimetables.saveTimetable("Milano Centrale", "Roma Termini", day, Arrays.asList(
                solution("9513", day.withTime(7, 5, 0, 0), 210, "59,90 €", "3:30"),
                solution("9517", day.withTime(8, 0, 0, 0), 179, "49,90 €", "2:59")));
        SavedTimetableActivity saved = Robolectric.buildActivity(SavedTimetableActivity.class,
                new Intent(context, SavedTimetableActivity.class).putExtra("id", id)).setup().get();
        ListView list = saved.findViewById(R.id.list);
        // The scan starts only once the adapter has at least four rows; fewer rows keep waitUntil
        // waiting.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView title = v.findViewById(R.id.tvTitle);
            // A title ends with category and train name. The last match is kept, and row stays
            // null if none matches.
            if (title != null && title.getText().toString().endsWith("FR 9517")) {
                row = v;
            }
        }
        choose(row.findViewById(R.id.btMenu), 0);
        return Robolectric.buildActivity(ShareTimetable.class, shadowOf(saved).getNextStartedActivity()).setup().get();
    }

    private static String preview(ShareTimetable share) {
        return ((TextView) share.findViewById(R.id.tvPreview)).getText().toString();
    }

    /** Presses the share button; gives the ACTION_SEND handed to the chooser. */
    private static Intent send(ShareTimetable share) {
        // The share button is taken as the last child of the preview's grandparent, so this
        // depends on the layout's order.
        ViewGroup root = (ViewGroup) share.findViewById(R.id.tvPreview).getParent().getParent();
        root.getChildAt(root.getChildCount() - 1).performClick();
        // Pressing share also finishes the screen.
        assertTrue(share.isFinishing());
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theRowMenuSharesTheSolutionWithThePartsLeftTicked() throws Exception {
        ShareTimetable share = openShare();
        // The first line is the screen's own formatted date, taken as is so the expected text is
        // built around it.
        String date = preview(share).substring(0, preview(share).indexOf('\n'));
        // The price line keeps a trailing space after the amount.
        assertEquals(date + "\n\nFR 9517\n08:00 Milano Centrale/10:59 Roma Termini\nPrice: 49,90 € \nJourney duration: 2:59\n", preview(share));

        // Price and train start ticked, so clicking removes their lines. Departure, arrival and
        // duration remain.
        share.findViewById(R.id.cbPrice).performClick();
        share.findViewById(R.id.cbTrain).performClick();
        assertEquals(date + "\n\n08:00 Milano Centrale/10:59 Roma Termini\nJourney duration: 2:59\n", preview(share));

        Intent sent = send(share);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("Timetable for Milano Centrale -> Roma Termini, " + date, sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The sent body is exactly the preview as it stood when share was pressed.
        assertEquals(preview(share), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void htmlIsSentAsHtmlAndTheChoicesAreKeptForTheNextShare() throws Exception {
        ShareTimetable share = openShare();
        share.findViewById(R.id.cbHtml).performClick();
        share.findViewById(R.id.cbDuration).performClick();
        Intent sent = send(share);
        assertEquals("text/html", sent.getType());
        CharSequence text = sent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        // With html ticked, the body is a Spanned, and its plain text still holds the same lines
        // without the unticked duration.
        assertTrue(text instanceof Spanned);
        assertTrue(text.toString(), text.toString().contains("FR 9517\n08:00 Milano Centrale/10:59 Roma Termini\nPrice: 49,90 €"));
        assertFalse(text.toString().contains("duration"));

        // A second openShare saves another timetable and opens a new screen, which must start with
        // html on, duration off and price on.
        ShareTimetable next = openShare();
        assertTrue(((CheckBox) next.findViewById(R.id.cbHtml)).isChecked());
        assertFalse(((CheckBox) next.findViewById(R.id.cbDuration)).isChecked());
        assertTrue(((CheckBox) next.findViewById(R.id.cbPrice)).isChecked());
    }
}
