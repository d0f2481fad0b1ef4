/*
 * Tests AlarmSectionItem.load, which reads alarms through the provider at AlarmItem.AUTHORITY, and
 * AlarmsAdapter, which shows them as cards. keep() adds each alarm by running AddAlarmActivity
 * with the extras that callers send, so the provider holds rows before load is called.
 */
package org.elvarix.orariotreni.app.pro.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.elvarix.treni_lite.R;
import org.example.orariotreni.alarms.AddAlarmActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/** The alarms list read from the alarm app's provider. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /** The alarm app keeps the alarm that the extras describe, as the app's callers put them. */
    private static void keep(String name, String category, String agency, String kind, String time, String station) {
        // kind, "dep" or "arr", prefixes the time and station extras, so each call stores either a
        // departure or an arrival alarm; setup() runs the activity's lifecycle.
        Robolectric.buildActivity(AddAlarmActivity.class, new Intent().putExtra("name", name)
                .putExtra("category", category).putExtra("agency", agency)
                .putExtra(kind + "_time", time).putExtra(kind + "_station", station)).setup();
    }

    @Test
    public void withoutTheAlarmAppTheListIsEmpty() {
        // Registering null for the authority leaves no provider there, and load must then return
        // an empty list rather than fail.
        ShadowContentResolver.registerProviderInternal(AlarmItem.AUTHORITY, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AlarmSectionItem.load(activity).isEmpty());
    }

    @Test
    public void alarmsComeAsDepartureAndArrivalCardsByTimeAndRowsCarryTheirAlarm() {
        // Two departures and one arrival are kept, the departures not in time order.
        keep("2619", "RV", "Trenitalia", "dep", "09:25", "Venezia Santa Lucia");
        keep("9513", "FR", "Trenitalia", "arr", "06:55", "Torino Porta Nuova");
        keep("9921", "ITA", "Italo", "dep", "08:15", "Roma Termini");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AlarmSectionItem> sections = AlarmSectionItem.load(activity);

        // Departures and arrivals form one section each, with departures first.
        assertEquals(2, sections.size());
        AlarmSectionItem departures = sections.get(0);
        assertEquals(activity.getString(R.string.alarms_departures), departures.title);
        // Within a section, alarms are ordered by time, so the 08:15 alarm comes before 09:25
        // although it was kept later.
        assertEquals("9921", departures.alarms.get(0).name);
        assertEquals("Roma Termini", departures.alarms.get(0).station);
        assertEquals("09:25", departures.alarms.get(1).time);
        AlarmItem arrival = sections.get(1).alarms.get(0);
        assertTrue(arrival.arrival);
        assertEquals("06:55", arrival.time);
        assertEquals("Torino Porta Nuova", arrival.station);

        final List<View> clicked = new ArrayList<>();
        AlarmsAdapter adapter = new AlarmsAdapter(activity, sections, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v);
            }
        });
        // Position 0 is the departures card, with one row per alarm inside vAlarms.
        View card = adapter.getView(0, null, new FrameLayout(activity));
        ViewGroup rows = (ViewGroup) card.findViewById(R.id.vAlarms);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).findViewById(R.id.btMenu).performClick();
        // A row's menu button carries that same AlarmItem object as its tag, for the listener to
        // act on.
        assertSame(departures.alarms.get(1), clicked.get(0).getTag());
    }
}
