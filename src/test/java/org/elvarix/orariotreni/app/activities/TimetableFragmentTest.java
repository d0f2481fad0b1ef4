/*
 * Drives the timetable search form through the main screen as a user would. Station buttons start
 * the picker, whose result is fed back by hand, and time buttons open a time dialog. The search
 * button starts the results screen, and the test checks the extras of that intent. The pick and
 * setTime helpers each click a button, run what it opens and return once the form holds the
 * choice, so later steps can read the form directly. The form's list of recent and starred entries
 * fills in asynchronously, so the tests wait on the adapter count.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import java.util.Arrays;
import org.elvarix.orariotreni.app.db.RecentSearch;
import org.elvarix.orariotreni.app.db.StarredStation;
import org.elvarix.treni_lite.R;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The timetable search form (drawer item 1) and the results screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class TimetableFragmentTest extends MainScreenTest {

    /** Taps the station button, types into the picker and taps the station in its list. */
    static void pick(MainActivity main, View button, String typed, String station) throws InterruptedException {
        // The picker's intent is taken from the shadow and the activity is built from it by hand.
        // Its result is delivered back with receiveResult at the end.
        button.performClick();
        Intent toPicker = shadowOf(main).getNextStartedActivityForResult().intent;
        StationPickerActivity picker = Robolectric.buildActivity(StationPickerActivity.class, toPicker).setup().get();
        ((EditText) picker.findViewById(R.id.etStation)).setText(typed);
        ListView list = picker.findViewById(R.id.list);
        // The bound on the row count keeps the wait going until the list reflects the typed text.
        // Seeing the station in some longer list is not enough.
        waitUntil(() -> rowView(list, R.id.btItem, station) != null && list.getAdapter().getCount() < 20);
        rowView(list, R.id.btItem, station).performClick();
        idle();
        // Choosing a row must finish the picker with its result, or the result read on the next
        // line would be empty.
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static void setTime(MainActivity main, View button, int hour, int minute) {
        button.performClick();
        idle();
        // Each time button opens its own dialog fragment, found by tag: "return_time" for the
        // return button and "time" for any other.
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag(button.getId() == R.id.btTimeR ? "return_time" : "time");
        TimePicker picker = find(dialog.getDialog().getWindow().getDecorView(), TimePicker.class);
        picker.setHour(hour);
        picker.setMinute(minute);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button hands the time to the form, and idling lets the form show it before
        // callers read the button.
        idle();
    }

    @Test
    public void filledFormSearchesAndTheResultsListTheServersTrains() throws Exception {
        TimetableFragment form = openFromDrawer(1);
        pick(main, form.btDeparture, "milano c", "Milano Centrale");
        pick(main, form.btArrival, "roma", "Roma Termini");
        assertEquals("Milano Centrale", form.btDeparture.getText().toString());
        assertEquals("Roma Termini", form.btArrival.getText().toString());
        TextView time = form.btDeparture.getRootView().findViewById(R.id.btTime);
        setTime(main, time, 6, 37);
        // The form keeps only the hour: 6:37 shows as 06:00, and the date extra checked below is
        // today at 06:00 too.
        assertEquals("06:00", time.getText().toString());

        form.btSearch.performClick();
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SearchResultsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Milano Centrale", search.getStringExtra("departure"));
        assertEquals("Roma Termini", search.getStringExtra("arrival"));
        assertEquals(new DateTime().withTime(6, 0, 0, 0).getMillis(), search.getLongExtra("date", 0));

        SearchResultsFragment results = results(search);
        // Rows come in departure order. A solution that changes train joins its trains with "›",
        // as in the middle row.
        assertEquals(Arrays.asList("07:05 → 10:35", "07:05 → 11:35", "08:15 → 11:35"), texts(results.listView, R.id.tvTimes));
        assertEquals(Arrays.asList("FR 9513", "FR 9513 › ITA 9921", "ITA 9921"), texts(results.listView, R.id.tvTrains));

        // back on the form, the search is listed among the recent ones
        shadowOf(main).receiveResult(search, Activity.RESULT_CANCELED, null);
        // The two items are a section heading and the search, so the search sits at position 1.
        waitUntil(() -> form.getAdapter().getCount() == 2);
        RecentSearch recent = (RecentSearch) form.getAdapter().getItem(1);
        assertEquals("Milano Centrale → Roma Termini", recent.departure + " → " + recent.arrival);
    }

    @Test
    public void searchNeedsBothStationsAndARoundTripKeepsItsDatesInOrder() throws Exception {
        TimetableFragment form = openFromDrawer(1);
        View header = form.btDeparture.getRootView();
        form.btSearch.performClick();
        // With no station set, the search only shows this toast.
        assertEquals(context.getString(R.string.insert_departure_arrival), ShadowToast.getTextOfLatestToast());
        form.btDeparture.performClick();
        // The picker's result is delivered directly, with the station in the "station" extra, and
        // the picker itself never runs.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("station", "Pisa Centrale"));
        form.btSearch.performClick();
        // One station is still not enough, so no screen is started.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        form.btArrival.performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("station", "Firenze Santa Maria Novella"));
        header.findViewById(R.id.btReverse).performClick();
        assertEquals("Firenze Santa Maria Novella", form.btDeparture.getText().toString());
        assertEquals("Pisa Centrale", form.btArrival.getText().toString());

        // The second entry of the round-trip spinner shows the return date row.
        form.spRoundTrip.setSelection(1);
        idle();
        assertEquals(View.VISIBLE, header.findViewById(R.id.rowReturnDate).getVisibility());
        TextView time = header.findViewById(R.id.btTime);
        TextView returnTime = header.findViewById(R.id.btTimeR);
        setTime(main, time, 23, 10);
        // A departure of 23:10 is stored as 23:00 and pushes the return up to 23:00, so the return
        // is never earlier.
        assertEquals("23:00", returnTime.getText().toString());
        setTime(main, returnTime, 9, 0);
        // Moving the return back to 09:00 pulls the departure down with it, so both extras below
        // are today at 09:00.
        assertEquals("09:00", time.getText().toString());
        form.btSearch.performClick();
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(new DateTime().withTime(9, 0, 0, 0).getMillis(), search.getLongExtra("date", 0));
        assertEquals(new DateTime().withTime(9, 0, 0, 0).getMillis(), search.getLongExtra("date_r", 0));
    }

    @Test
    public void aListedStationFillsTheFormAndAListedSearchRunsAgain() throws Exception {
        RecentSearch.save(new RecentSearch("Milano Cadorna", "Como Lago"));
        StarredStation pisa = new StarredStation("Pisa Centrale");
        pisa.starred = true;
        StarredStation.save(pisa);
        TimetableFragment form = openFromDrawer(1);
        // Four items: a heading and a row for the starred station, then a heading and a row for
        // the recent search.
        waitUntil(() -> form.getAdapter().getCount() == 4);
        rowView(form.listView, R.id.tvTitle, "Pisa Centrale").getRootView().findViewById(R.id.vItem).performClick();
        assertEquals("Pisa Centrale", form.btDeparture.getText().toString());

        // Unlike a station row, a recent search both fills the form and starts the search at once.
        rowView(form.listView, R.id.tvTitle, "Milano Cadorna → Como Lago").getRootView().findViewById(R.id.vItem).performClick();
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("Milano Cadorna", search.getStringExtra("departure"));
        assertEquals("Como Lago", search.getStringExtra("arrival"));
        assertEquals("Milano Cadorna", form.btDeparture.getText().toString());
    }

    @Test
    public void aLongPressedSearchIsStarredThenDeleted() throws Exception {
        RecentSearch.save(new RecentSearch("Milano Cadorna", "Como Lago"));
        TimetableFragment form = openFromDrawer(1);
        waitUntil(() -> form.getAdapter().getCount() == 2);
        rowView(form.listView, R.id.tvTitle, "Milano Cadorna → Como Lago").getRootView().findViewById(R.id.vItem).performLongClick();
        form.actionMode.getMenu().performIdentifierAction(R.id.starred, 0);
        // Once starred, the search moves under the starred heading, which becomes the first item.
        waitUntil(() -> context.getString(R.string.starred_searches).equals(form.getAdapter().getItem(0)));
        assertTrue(RecentSearch.load("Milano Cadorna", "Como Lago").starred);

        rowView(form.listView, R.id.tvTitle, "Milano Cadorna → Como Lago").getRootView().findViewById(R.id.vItem).performLongClick();
        form.actionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        // Deleting the only search empties the list, headings included.
        waitUntil(() -> form.getAdapter().getCount() == 0);
        assertNull(RecentSearch.load("Milano Cadorna", "Como Lago"));
    }
}
