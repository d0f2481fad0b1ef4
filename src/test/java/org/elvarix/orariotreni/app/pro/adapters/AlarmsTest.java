package org.elvarix.orariotreni.app.pro.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The alarms list read from, and deleted in, the alarm app's provider. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /** The alarm app's provider, as the tests need it: three alarms, deletions recorded. */
    public static class AlarmApp extends ContentProvider {
        static final List<Long> deleted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name", "category", "agency", "dep_time", "dep_station", "arr_time", "arr_station"});
            cursor.addRow(new Object[]{7L, "2619", "RV", "Trenitalia", "09:25", "Venezia Santa Lucia", null, null});
            cursor.addRow(new Object[]{8L, "9513", "FR", "Trenitalia", null, null, "06:55", "Torino Porta Nuova"});
            cursor.addRow(new Object[]{9L, "9921", "ITA", "Italo", "08:15", "Roma Termini", null, null});
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            deleted.add(ContentUris.parseId(uri));
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void withoutTheAlarmAppTheListIsEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AlarmSectionItem.load(activity).isEmpty());
    }

    @Test
    public void alarmsComeAsDepartureAndArrivalCardsByTimeAndRowsCarryTheirAlarm() {
        Robolectric.buildContentProvider(AlarmApp.class).create(AlarmItem.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AlarmSectionItem> sections = AlarmSectionItem.load(activity);

        assertEquals(2, sections.size());
        AlarmSectionItem departures = sections.get(0);
        assertEquals(activity.getString(R.string.alarms_departures), departures.title);
        assertEquals(9L, departures.alarms.get(0).id);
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
        View card = adapter.getView(0, null, new FrameLayout(activity));
        ViewGroup rows = (ViewGroup) card.findViewById(R.id.vAlarms);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).findViewById(R.id.btMenu).performClick();
        assertSame(departures.alarms.get(1), clicked.get(0).getTag());

        AlarmItem.delete(activity, 8L);
        assertEquals(8L, (long) AlarmApp.deleted.get(0));
    }
}
