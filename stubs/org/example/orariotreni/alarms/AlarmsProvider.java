package org.example.orariotreni.alarms;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stands in for the alarm app's provider (authority org.example.orariotreni.alarms; the alarm app is
 * another program, not to be had here): it keeps the alarms that AddAlarmActivity takes in a
 * database of its own, lists them (content://org.example.orariotreni.alarms/alarms) with the
 * columns _id, name, category, agency, dep_time, dep_station, arr_time and arr_station, and
 * deletes one by its id (.../alarms/ID).
 */
public class AlarmsProvider extends ContentProvider {
    static final Uri ALARMS = Uri.parse("content://org.example.orariotreni.alarms/alarms");
    /** An alarm's extras in AddAlarmActivity's intent, and its columns besides _id. */
    static final String[] FIELDS = {"name", "category", "agency", "dep_time", "dep_station", "arr_time", "arr_station"};

    private SQLiteOpenHelper store;

    @Override
    public boolean onCreate() {
        store = new SQLiteOpenHelper(getContext(), "alarms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TextUtils.join(" TEXT, ", FIELDS) + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // one version only
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return store.getReadableDatabase().query("alarms", projection, null, null, null, null, "_id");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(ALARMS, store.getWritableDatabase().insert("alarms", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return store.getWritableDatabase().delete("alarms", "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("the app never asks the alarms' type");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app never changes an alarm here");
    }
}
