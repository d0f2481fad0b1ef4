/*
 * Checks the drawer's station list and the station picker screen that the search form opens. The
 * list loads and filters asynchronously, so the tests wait on adapter counts. Typing narrows the
 * list, and a tap opens station details by name. A long press opens an action mode, read through
 * the fragment's actionMode field by reflection, whose menu stars a station or deletes a saved
 * one. The picker starts with the station it is given and returns typed text with RESULT_OK, or
 * RESULT_CANCELED on back.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import java.util.Arrays;
import org.elvarix.orariotreni.app.db.StarredStation;
import org.elvarix.orariotreni.app.pro.activities.StationDetails;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The stations list of the drawer (item 4) and the station picker the search form opens. */
@RunWith(RobolectricTestRunner.class)
public class StationPickerFragmentTest extends MainScreenTest {

    @Test
    public void stationListNarrowsAsTypedAndATapOpensTheStation() throws Exception {
        StationPickerFragment stations = openFromDrawer(4);
        ListView list = stations.getView().findViewById(R.id.list);
        // More than 20 items means the full list has loaded; row 0 shows no name, so the first
        // station is at index 1.
        waitUntil(() -> list.getAdapter().getCount() > 20);
        assertEquals("Bari Centrale", texts(list, R.id.btItem).get(1));

        ((EditText) stations.getView().findViewById(R.id.etStation)).setText("bolo");
        // Filtering is asynchronous too; falling below 20 items shows the filter has applied.
        waitUntil(() -> list.getAdapter().getCount() < 20);
        // The nameless first row stays while filtering.
        assertEquals(Arrays.asList("", "Bologna Centrale"), texts(list, R.id.btItem));
        rowView(list, R.id.btItem, "Bologna Centrale").performClick();
        Intent station = shadowOf(main).getNextStartedActivity();
        assertEquals(StationDetails.class.getName(), station.getComponent().getClassName());
        assertEquals("Bologna Centrale", station.getStringExtra("station_name"));
    }

    @Test
    public void aLongPressedStationIsStarredUnstarredAndDeleted() throws Exception {
        StationPickerFragment stations = openFromDrawer(4);
        ListView list = stations.getView().findViewById(R.id.list);
        ((EditText) stations.getView().findViewById(R.id.etStation)).setText("bolo");
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // The station is not saved yet, so the action mode offers star but hides delete.
        rowView(list, R.id.btItem, "Bologna Centrale").performLongClick();
        ActionMode mode = ReflectionHelpers.getField(stations, "actionMode");
        assertFalse(mode.getMenu().findItem(R.id.delete).isVisible());
        stations.onActionItemClicked(mode, mode.getMenu().findItem(R.id.starred));
        assertEquals(context.getString(R.string.added_to_starred), ShadowToast.getTextOfLatestToast());
        assertTrue(StarredStation.load(context, "Bologna Centrale").starred);

        // After starring, the list reloads and the row's item becomes a StarredStation; the wait
        // covers both the reload and the new row view.
        waitUntil(() -> rowView(list, R.id.btItem, "Bologna Centrale") != null
                && list.getAdapter().getItem(1) instanceof StarredStation);
        View row = rowView(list, R.id.btItem, "Bologna Centrale");
        ((View) row.getParent()).findViewById(R.id.btStarred).performClick();
        // The row's star button sits in the row's parent and unstars the station directly in
        // storage.
        assertFalse(StarredStation.load(context, "Bologna Centrale").starred);

        row.performLongClick();
        mode = ReflectionHelpers.getField(stations, "actionMode");
        // Now a saved but unstarred record: the menu hides star and offers delete, which removes
        // the record entirely.
        assertFalse(mode.getMenu().findItem(R.id.starred).isVisible());
        stations.onActionItemClicked(mode, mode.getMenu().findItem(R.id.delete));
        assertNull(StarredStation.load(context, "Bologna Centrale"));
    }

    @Test
    public void pickerStartsWithTheFormsStationAndHandsBackTypedTextOrNothing() {
        // The form passes its current station in the "station" extra.
        Intent fromForm = new Intent(context, StationPickerActivity.class).putExtra("station", "Roma");
        StationPickerActivity picker = Robolectric.buildActivity(StationPickerActivity.class, fromForm).setup().get();
        EditText field = picker.findViewById(R.id.etStation);
        assertEquals("Roma", field.getText().toString());
        field.setText("Milano Lambrate");
        picker.findViewById(R.id.btAccept).performClick();
        idle();
        // Accept finishes the picker once idled, and the typed text goes back in the result's
        // "station" extra.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Milano Lambrate", shadowOf(picker).getResultIntent().getStringExtra("station"));

        StationPickerActivity left = Robolectric.buildActivity(StationPickerActivity.class, fromForm).setup().get();
        // Leaving with back without accepting gives RESULT_CANCELED.
        left.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
    }
}
