/*
 * Exercises the saved-timetable flow on the main screen set up by MainScreenTest. It saves search
 * results through the results menu, then lists and opens them from drawer item 2. After the server
 * is stopped, it shows a saved trip and that trip's route. A second test deletes a timetable
 * through its confirmation dialog. Each step waits with waitUntil for background loads before it
 * reads list rows through texts and rowView.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.elvarix.orariotreni.db.SavedTimetables;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.treni_lite.R;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A timetable saved from the results, its list (drawer item 2), its trips and a trip's route offline. */
@RunWith(RobolectricTestRunner.class)
public class SavedTimetablesFragmentTest extends MainScreenTest {

    @Test
    public void savedResultsAreListedOpenedAndTheirTrainsShownOffline() throws Exception {
        SearchResultsFragment results = results(search("Milano Centrale", "Roma Termini", new DateTime().withTime(6, 0, 0, 0)));
        SearchResultsActivity resultsScreen = (SearchResultsActivity) results.getActivity();
        assertEquals(context.getString(R.string.results_menu_save),
                choose(MenuItemCompat.getActionView(shadowOf(resultsScreen).getOptionsMenu().findItem(R.id.menu)), 2));
        DialogFragment saving = (DialogFragment) resultsScreen.getSupportFragmentManager().findFragmentByTag("saveDialog");
        TextView message = saving.getView().findViewById(R.id.tvText);
        // The dialog showing the saving message marks the save as started before the list is
        // opened.
        waitUntil(() -> context.getString(R.string.saving_timetable).equals(message.getText().toString()));

        ListView saved = openFromDrawer(2).getView().findViewById(R.id.list);
        waitUntil(() -> texts(saved, R.id.tvTitle).contains("Milano Centrale - Roma Termini"));
        // A row is opened through its btItem button, which starts SavedTimetableActivity; the
        // intent is taken from the main activity.
        rowView(saved, R.id.tvTitle, "Milano Centrale - Roma Termini").getRootView().findViewById(R.id.btItem).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SavedTimetableActivity.class.getName(), open.getComponent().getClassName());

        // With the server down from here on, every later step shows that the saved screens work
        // from stored data alone.
        server.stop();
        SavedTimetableActivity timetable = Robolectric.buildActivity(SavedTimetableActivity.class, open).setup().get();
        ListView trips = timetable.findViewById(R.id.list);
        waitUntil(() -> trips.getAdapter() != null);
        // the device's 12-hour clock, as Robolectric's default locale has it
        assertEquals(Arrays.asList("7:05 AM – 10:35 AM   FR 9513", "7:05 AM – 8:15 AM   FR 9513", "9:23 AM – 11:35 AM   ITA 9921",
                "8:15 AM – 11:35 AM   ITA 9921"), texts(trips, R.id.tvTitle));
        // The last row is a single-train trip; its click starts the route screen with a Trip
        // extra, whose train name is checked next.
        rowView(trips, R.id.tvTitle, "8:15 AM – 11:35 AM   ITA 9921").getRootView().findViewById(R.id.vItem).performClick();
        Intent route = shadowOf(timetable).getNextStartedActivity();
        assertEquals("9921", ((Trip) route.getParcelableExtra("trip")).train.name);

        SavedRouteActivity routeScreen = Robolectric.buildActivity(SavedRouteActivity.class, route).setup().get();
        ListView stops = routeScreen.findViewById(R.id.list);
        waitUntil(() -> texts(stops, R.id.tvStation).contains("Roma Termini"));
        List<String> names = texts(stops, R.id.tvStation);
        // Rows with an empty station text are dropped, so that only named stops are compared.
        names.removeIf(String::isEmpty);
        assertEquals(Arrays.asList("Milano Centrale", "Milano Rogoredo", "Bologna Centrale", "Firenze Santa Maria Novella",
                "Roma Tiburtina", "Roma Termini"), names);
    }

    @Test
    public void deletingAskedFirstRemovesTheTimetable() throws Exception {
        // Written straight to the store, so no search or server step is needed.
        SavedTimetables.saveTimetable("Bari Centrale", "Lecce", new DateTime(2024, 5, 2, 8, 0), Collections.<Solution>emptyList());
        ListView saved = openFromDrawer(2).getView().findViewById(R.id.list);
        waitUntil(() -> texts(saved, R.id.tvTitle).contains("Bari Centrale - Lecce"));
        rowView(saved, R.id.tvTitle, "Bari Centrale - Lecce").getRootView().findViewById(R.id.btDelete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.delete_timetable), shadowOf(ask).getMessage().toString());
        // Nothing is removed before the positive button is pressed; after it, both the list and
        // the store must be empty of the row.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !texts(saved, R.id.tvTitle).contains("Bari Centrale - Lecce"));
        assertTrue(SavedTimetables.loadAll().isEmpty());
    }
}
