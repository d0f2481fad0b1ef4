package org.elvarix.orariotreni.app.pro.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * An alarm for a train, kept by the alarm app that takes the ADD_ALARM action and read through
 * its content provider, whose columns are the extras of that action: name, category, agency, and
 * dep_time with dep_station (the train's destination) or arr_time with arr_station (its origin).
 */
public class AlarmItem {
    public static final String AUTHORITY = "org.example.orariotreni.alarms";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/alarms");

    public long id;
    public String name;
    public String category;
    public String agency;
    /** HH:mm of the departure or of the arrival. */
    public String time;
    public String station;
    public boolean arrival;

    static AlarmItem fromCursor(Cursor cursor) {
        AlarmItem alarm = new AlarmItem();
        alarm.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        alarm.name = text(cursor, "name");
        alarm.category = text(cursor, "category");
        alarm.agency = text(cursor, "agency");
        alarm.arrival = text(cursor, "arr_time") != null;
        alarm.time = text(cursor, alarm.arrival ? "arr_time" : "dep_time");
        alarm.station = text(cursor, alarm.arrival ? "arr_station" : "dep_station");
        return alarm;
    }

    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    /** Deletes the alarm in the alarm app. */
    public static void delete(Context context, long id) {
        context.getContentResolver().delete(ContentUris.withAppendedId(CONTENT_URI, id), null, null);
    }
}
