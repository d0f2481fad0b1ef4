/*
 * Opens the app's SQLite file as one shared writable database and maps plain objects to and from
 * rows by reflection. getInstance creates the OpenHelper lazily, and objectFromCursor and
 * objectToValues pair field names with column names. OpenHelper keeps the schema at version 15.
 * Its onUpgrade moves data out of older tables into objects saved through UserStore, running each
 * migration step whose threshold the old version is below.
 */
package org.elvarix.orariotreni.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.elvarix.orm.UserStore;
import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.db.PaymentMethod;

public class DBHelper {

    /**
     * Shared by every caller once opened; nothing here closes it.
     */
    private static SQLiteDatabase db;

    /**
     * synchronized so that concurrent first calls open the file once; the Context matters only to
     * the call that opens it.
     */
    public static synchronized SQLiteDatabase getInstance(Context ctx) {
        if (db == null) {
            db = new OpenHelper(ctx, "main_v7.db").getWritableDatabase();
        }
        return db;
    }

    /**
     * Fills a new instance from the cursor's current row, so the caller must already have moved
     * the cursor onto a row. clazz needs a public no-argument constructor; if instantiation fails,
     * null is returned.
     */
    public static <T> T objectFromCursor(Cursor cursor, Class<T> clazz) {
        T obj = null;
        try {
            obj = clazz.newInstance();
            for (Field field : clazz.getFields()) {
                // An exception on one field is swallowed, and that field keeps its default while
                // the remaining fields are still read.
                try {
                    // Only public, non-static, non-final fields are mapped, each from the column
                    // of the same name.
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()))
                        continue;
                    // Fields of any type not listed below, such as double or boxed types, are
                    // skipped and keep their defaults.
                    Class cf = field.getType();
                    if (cf.equals(String.class)) {
                        field.set(obj, cursor.getString(cursor.getColumnIndex(field.getName())));
                    } else if (cf.equals(boolean.class)) {
                        // Booleans are read from integer columns, and any non-zero value is true.
                        field.setBoolean(obj, cursor.getInt(cursor.getColumnIndex(field.getName())) != 0);
                    } else if (cf.equals(int.class)) {
                        field.setInt(obj, cursor.getInt(cursor.getColumnIndex(field.getName())));
                    } else if (cf.equals(long.class)) {
                        field.setLong(obj, cursor.getLong(cursor.getColumnIndex(field.getName())));
                    } else if (cf.equals(float.class)) {
                        field.setFloat(obj, cursor.getFloat(cursor.getColumnIndex(field.getName())));
                    }
                } catch (Exception e1) {
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Inverse of objectFromCursor: the same public, non-static, non-final String, boolean, int,
     * long and float fields become entries keyed by field name. Other types are left out, and a
     * field that fails to read is skipped.
     */
    public static <T> ContentValues objectToValues(T obj) {
        ContentValues values = new ContentValues();
        for (Field field : obj.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()))
                continue;
            try {
                Class cf = field.getType();
                if (cf.equals(String.class)) {
                    values.put(field.getName(), (String) field.get(obj));
                } else if (cf.equals(boolean.class)) {
                    // Stored as a Boolean, which SQLite keeps as 1 or 0, matching the non-zero
                    // test used when reading back.
                    values.put(field.getName(), field.getBoolean(obj));
                } else if (cf.equals(int.class)) {
                    values.put(field.getName(), field.getInt(obj));
                } else if (cf.equals(long.class)) {
                    values.put(field.getName(), field.getLong(obj));
                } else if (cf.equals(float.class)) {
                    values.put(field.getName(), field.getFloat(obj));
                }
            } catch (Exception e) {
            }

        }

        return values;
    }

    public static class OpenHelper extends SQLiteOpenHelper {

        // database version in use
        static final int DATABASE_VER = 15;

        public OpenHelper(Context context, String fileName) {
            // No CursorFactory is given; SQLiteOpenHelper compares DATABASE_VER with the file's
            // version to choose onCreate or onUpgrade.
            super(context, fileName, null, DATABASE_VER);
        }

        /**
         * A fresh database gets only these tables and is already at version 15, so none of the
         * onUpgrade migrations run for it.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // table recent searches
            sqLiteDatabase.execSQL("CREATE TABLE search \t\t\t(id INTEGER PRIMARY KEY AUTOINCREMENT, departure VARCHAR, arrival VARCHAR, last INT, starred INT DEFAULT 0)");

            // table station searches
            sqLiteDatabase.execSQL("CREATE TABLE station \t\t\t(id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, starred INT DEFAULT 0, last INT)");

            // table starred trains
            sqLiteDatabase.execSQL("CREATE TABLE train\t\t\t\t(id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, name VARCHAR, category VARCHAR, agency VARCHAR, starred INT, last INT)");
            sqLiteDatabase.execSQL("CREATE TABLE train_name\t\t\t(id_train INT, n INT, name VARCHAR, fromStation VARCHAR, toStation VARCHAR)");
            sqLiteDatabase.execSQL("CREATE TABLE train_stop\t\t\t(n INT, id_train INT, departureTime VARCHAR, arrivalTime VARCHAR, station VARCHAR, longitude REAL, latitude REAL)");

        }

        /**
         * Steps are cumulative and run in order. From version 12, the block for below 11 is
         * skipped and both later blocks run; from version 14, only the last block runs.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            if (oldVersion < 11) { // starred trains
                // Earlier starred trains and stops are discarded and the tables rebuilt in the
                // layout that the below-15 step later reads.
                sqLiteDatabase.execSQL("DROP TABLE train");
                sqLiteDatabase.execSQL("DROP TABLE train_stop");
                sqLiteDatabase.execSQL("CREATE TABLE train\t\t\t\t(id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, name VARCHAR, category VARCHAR, agency VARCHAR, starred INT, last INT)");
                sqLiteDatabase.execSQL("CREATE TABLE train_name\t\t\t(id_train INT, n INT, name VARCHAR, fromStation VARCHAR, toStation VARCHAR)");
                sqLiteDatabase.execSQL("CREATE TABLE train_stop\t\t\t(n INT, id_train INT, departureTime VARCHAR, arrivalTime VARCHAR, station VARCHAR, longitude REAL, latitude REAL)");
            }
            if (oldVersion < 13) {
                // migrate accounts and payment methods
                Cursor query = sqLiteDatabase.rawQuery("SELECT * FROM account", null);
                // Each old account row becomes an Account saved through UserStore with the column
                // values as read; Account fields with no old column keep their defaults.
                while (query.moveToNext()) {
                    Account item = new Account();
                    item.id = query.getLong(query.getColumnIndex("id"));
                    item.username = query.getString(query.getColumnIndex("username"));
                    item.password = query.getString(query.getColumnIndex("password"));
                    item.type = query.getInt(query.getColumnIndex("type"));
                    item.card = query.getString(query.getColumnIndex("card"));
                    item.name = query.getString(query.getColumnIndex("name"));
                    item.surname = query.getString(query.getColumnIndex("surname"));

                    UserStore.save(item);
                }
                query.close();
                // The cursor is closed before the table it read from is dropped.
                sqLiteDatabase.execSQL("DROP TABLE account");

                // Payment methods follow the same pattern, with the snake_case columns mapped onto
                // PaymentMethod fields.
                query = sqLiteDatabase.rawQuery("SELECT * FROM pay_method", null);
                while (query.moveToNext()) {
                    PaymentMethod item = new PaymentMethod();
                    item.id = query.getLong(query.getColumnIndex("id"));
                    item.name = query.getString(query.getColumnIndex("name"));
                    item.type = query.getInt(query.getColumnIndex("type"));
                    item.cardNumber = query.getString(query.getColumnIndex("card_number"));
                    item.firstName = query.getString(query.getColumnIndex("first_name"));
                    item.lastName = query.getString(query.getColumnIndex("last_name"));
                    item.username = query.getString(query.getColumnIndex("username"));
                    item.password = query.getString(query.getColumnIndex("password"));
                    item.cardType = query.getInt(query.getColumnIndex("card_type"));
                    item.cardMonth = query.getInt(query.getColumnIndex("card_month"));
                    item.cardYear = query.getInt(query.getColumnIndex("card_year"));

                    UserStore.save(item);
                }
                query.close();
                sqLiteDatabase.execSQL("DROP TABLE pay_method");

                // cleanup these tables
                sqLiteDatabase.delete("station", null, null);
                // This runs before the below-15 step, so an upgrade from below 13 leaves no
                // searches or stations for that step to copy.
                sqLiteDatabase.delete("search", null, null);
            }
            if (oldVersion < 15) {
                // migrate recent searches
                Cursor query = sqLiteDatabase.rawQuery("SELECT * FROM search", null);
                // Integer starred flags become booleans by the non-zero test.
                while (query.moveToNext()) {
                    RecentSearch item = new RecentSearch();
                    item.departure = query.getString(query.getColumnIndex("departure"));
                    item.arrival = query.getString(query.getColumnIndex("arrival"));
                    item.last = query.getLong(query.getColumnIndex("last"));
                    item.starred = query.getInt(query.getColumnIndex("starred")) != 0;

                    UserStore.save(item);
                }
                query.close();

                // migrate starred stations
                query = sqLiteDatabase.rawQuery("SELECT * FROM station", null);
                while (query.moveToNext()) {
                    StarredStation item = new StarredStation();
                    item.name = query.getString(query.getColumnIndex("name"));
                    item.starred = query.getInt(query.getColumnIndex("starred")) != 0;
                    item.last = query.getLong(query.getColumnIndex("last"));

                    UserStore.save(item);
                }
                query.close();

                // migrate starred trains
                query = sqLiteDatabase.rawQuery("SELECT * FROM train", null);
                while (query.moveToNext()) {
                    StarredTrain item = new StarredTrain();
                    // The old row id serves only to select this train's stops.
                    long itemId = query.getLong(query.getColumnIndex("id"));

                    item.title = query.getString(query.getColumnIndex("title"));
                    item.name = query.getString(query.getColumnIndex("name"));
                    item.category = query.getString(query.getColumnIndex("category"));
                    item.agency = query.getString(query.getColumnIndex("agency"));
                    item.starred = query.getInt(query.getColumnIndex("starred")) != 0;
                    item.last = query.getLong(query.getColumnIndex("last"));

                    UserStore.save(item);

                    // migrate train stops
                    Cursor stopQuery = sqLiteDatabase.rawQuery("SELECT * FROM train_stop WHERE id_train=" + itemId + " ORDER BY n ASC", null);
                    // Stops are renumbered from 0 in the old n order, so old numbers 3, 5, 8
                    // become 0, 1, 2. Each stop is tied to item.id as it stands after the train
                    // was saved.
                    int n = 0;
                    while (stopQuery.moveToNext()) {
                        StarredTrainStop stop = new StarredTrainStop();
                        stop.trainId = item.id;
                        stop.n = n++;
                        stop.departureTime = stopQuery.getString(stopQuery.getColumnIndex("departureTime"));
                        stop.arrivalTime = stopQuery.getString(stopQuery.getColumnIndex("arrivalTime"));
                        stop.station = stopQuery.getString(stopQuery.getColumnIndex("station"));
                        stop.longitude = stopQuery.getFloat(stopQuery.getColumnIndex("longitude"));
                        stop.latitude = stopQuery.getFloat(stopQuery.getColumnIndex("latitude"));

                        UserStore.save(stop);
                    }
                    // Each stop cursor is closed before the next train row is read.
                    stopQuery.close();
                }
                query.close();
            }
        }
    }

}
