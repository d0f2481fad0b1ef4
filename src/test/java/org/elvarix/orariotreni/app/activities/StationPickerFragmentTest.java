package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import java.util.Arrays;
import org.elvarix.orariotreni.app.pro.activities.StationDetails;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stations list of the drawer (item 4) and the station picker the search form opens. */
@RunWith(RobolectricTestRunner.class)
public class StationPickerFragmentTest extends MainScreenTest {

    @Test
    public void stationListNarrowsAsTypedAndATapOpensTheStation() throws Exception {
        MainActivity main = openDrawerItem(4);
        StationPickerFragment stations = shown(main);
        ListView list = stations.getView().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getCount() > 20);
        assertEquals("Bari Centrale", texts(list, R.id.btItem).get(1));

        ((EditText) stations.getView().findViewById(R.id.etStation)).setText("bolo");
        waitUntil(() -> list.getAdapter().getCount() < 20);
        assertEquals(Arrays.asList("", "Bologna Centrale"), texts(list, R.id.btItem));
        rowView(list, R.id.btItem, "Bologna Centrale").performClick();
        Intent station = shadowOf(main).getNextStartedActivity();
        assertEquals(StationDetails.class.getName(), station.getComponent().getClassName());
        assertEquals("Bologna Centrale", station.getStringExtra("station_name"));
    }

    @Test
    public void pickerStartsWithTheFormsStationAndHandsBackTypedTextOrNothing() {
        Intent fromForm = new Intent(context, StationPickerActivity.class).putExtra("station", "Roma");
        StationPickerActivity picker = Robolectric.buildActivity(StationPickerActivity.class, fromForm).setup().get();
        EditText field = picker.findViewById(R.id.etStation);
        assertEquals("Roma", field.getText().toString());
        field.setText("Milano Lambrate");
        picker.findViewById(R.id.btAccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Milano Lambrate", shadowOf(picker).getResultIntent().getStringExtra("station"));

        StationPickerActivity left = Robolectric.buildActivity(StationPickerActivity.class, fromForm).setup().get();
        left.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
    }
}
