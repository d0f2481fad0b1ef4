package org.elvarix.orariotreni.app.pro.adapters;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.elvarix.treni_lite.R;

/**
 * A card of the alarms grid: the departure alarms or the arrival alarms, by time.
 */
public class AlarmSectionItem {
    public final String title;
    public final List<AlarmItem> alarms = new ArrayList<AlarmItem>();

    public AlarmSectionItem(String title) {
        this.title = title;
    }

    /**
     * The alarms of the alarm app as the departures card and the arrivals card, leaving out a
     * card without alarms; empty when the alarm app is missing.
     */
    public static List<AlarmSectionItem> load(Context context) {
        AlarmSectionItem departures = new AlarmSectionItem(context.getString(R.string.alarms_departures));
        AlarmSectionItem arrivals = new AlarmSectionItem(context.getString(R.string.alarms_arrivals));
        Cursor cursor = context.getContentResolver().query(AlarmItem.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    AlarmItem alarm = AlarmItem.fromCursor(cursor);
                    (alarm.arrival ? arrivals : departures).alarms.add(alarm);
                }
            } finally {
                cursor.close();
            }
        }
        List<AlarmSectionItem> sections = new ArrayList<AlarmSectionItem>();
        for (AlarmSectionItem section : new AlarmSectionItem[]{departures, arrivals}) {
            if (!section.alarms.isEmpty()) {
                Collections.sort(section.alarms, new Comparator<AlarmItem>() {
                    @Override
                    public int compare(AlarmItem a, AlarmItem b) {
                        return String.valueOf(a.time).compareTo(String.valueOf(b.time));
                    }
                });
                sections.add(section);
            }
        }
        return sections;
    }
}
