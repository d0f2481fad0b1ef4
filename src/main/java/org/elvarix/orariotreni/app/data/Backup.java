/*
 * Writes and reads the backup zip. export stores each preference as a [type, value] pair and each
 * store table through tables. readMetadata and restore load every zip entry into a map and check
 * it with metadata. restore parses all entries and checks the password before changing anything.
 * It then empties and refills the tables in one transaction, and only after that commits does it
 * replace the preferences.
 */
package org.elvarix.orariotreni.app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.elvarix.orariotreni.app.dialogs.ConfirmDialog;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orm.UserStore;

/**
 * The backup of the settings and of the stored data (accounts, payment methods, searches, starred
 * and saved items): a zip of metadata.json (BackupMetadata), settings.json and data.json (every
 * table of the store with its rows). The licence is kept apart from the settings and is never in a
 * backup. Accounts and cards stay encrypted as stored; when a master password protects them, the
 * backup is restored only with that password.
 */
public final class Backup {

    /** The app version written into backups: 8.9.1. A backup of a later version is refused. */
    public static final int APP_VERSION = 891;

    private static final String METADATA = "metadata.json";
    private static final String SETTINGS = "settings.json";
    private static final String DATA = "data.json";

    private Backup() {
    }

    /** Where the backup is written and read: the app's folder on the external storage. */
    public static File getFile(Context context) {
        // getExternalFilesDir returns null when the external storage is not available; the
        // internal files folder is used then.
        File dir = context.getExternalFilesDir(null);
        return new File(dir != null ? dir : context.getFilesDir(), "backup.zip");
    }

    public static void export(Context context, File file) throws IOException {
        AppPreferences prefs = AppPreferences.getInstance(context);
        BackupMetadata metadata = new BackupMetadata();
        metadata.appVer = APP_VERSION;
        // A non-empty encryption key means the stored accounts and cards are protected by a master
        // password.
        metadata.needsPassword = !prefs.getEncryptionKey().isEmpty();
        JsonObject settings = new JsonObject();
        // Each value goes through typed, so that its type survives the trip through JSON.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            settings.add(entry.getKey(), typed(entry.getValue()));
        }
        // The try-with-resources block closes the zip, and with it the file, even when a write
        // fails.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            write(zip, METADATA, new Gson().toJson(metadata));
            write(zip, SETTINGS, settings.toString());
            write(zip, DATA, tables().toString());
        }
    }

    /** The metadata of a backup file; IOException when the file is no backup. */
    public static BackupMetadata readMetadata(File file) throws IOException {
        return metadata(read(file));
    }

    /**
     * Replaces the settings and the stored data by the backup's. False, and nothing changed, when
     * the backup needs a password and password is not its master password.
     */
    public static boolean restore(Context context, File file, String password) throws IOException {
        // read fails on a file that is not a zip. metadata fails when the metadata, settings or
        // data entry is missing, or when the backup comes from a later version.
        Map<String, String> entries = read(file);
        BackupMetadata metadata = metadata(entries);
        Map<String, Object> settings = new HashMap<>();
        JsonObject data;
        // Gson reports bad JSON and wrong element kinds as RuntimeExceptions; turning them into
        // IOException here means a broken backup fails before the store or the settings are
        // touched.
        try {
            for (Map.Entry<String, JsonElement> entry : parse(entries.get(SETTINGS)).entrySet()) {
                settings.put(entry.getKey(), value(entry.getValue().getAsJsonArray()));
            }
            data = parse(entries.get(DATA));
        } catch (RuntimeException e) {
            throw new IOException("broken backup", e);
        }
        // The password, after ConfirmDialog.checkValue, is compared with the encryption_key
        // setting stored inside the backup, not with the current one.
        if (metadata.needsPassword && (password == null || !ConfirmDialog.checkValue(password).equals(settings.get("encryption_key")))) {
            return false;
        }
        SQLiteDatabase db = UserStore.database();
        // rows come back table by table, rows that refer to others maybe before those
        db.setForeignKeyConstraintsEnabled(false);
        // One transaction covers the deletes and all inserts, so a failure on any row restores the
        // store as it was.
        db.beginTransaction();
        try {
            // Tables that exist now are emptied. Tables found only in the backup are created by
            // restoreTable. Tables found only in the store stay empty.
            List<String> present = tableNames(db);
            for (String table : present) {
                db.execSQL("DELETE FROM " + quote(table));
            }
            for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                restoreTable(db, entry.getKey(), entry.getValue().getAsJsonObject(), present.contains(entry.getKey()));
            }
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            // Android's SQLException is a RuntimeException. Because setTransactionSuccessful was
            // not reached, endTransaction rolls everything back.
            throw new IOException("backup data not restored", e);
        } finally {
            db.endTransaction();
            // The finally block turns foreign keys back on in every case, also after a failure.
            db.setForeignKeyConstraintsEnabled(true);
        }
        // The settings change only after the data has been committed; a failure above throws
        // before this line.
        AppPreferences.getInstance(context).replaceAll(settings);
        return true;
    }

    private static void restoreTable(SQLiteDatabase db, String name, JsonObject table, boolean exists) {
        // An existing table keeps its current schema. Columns are inserted by name, so a backup
        // column that the table lacks makes the insert fail and the whole restore roll back.
        if (!exists) {
            db.execSQL(table.get("sql").getAsString());
        }
        JsonArray columns = table.getAsJsonArray("columns");
        // For table t with columns a and b this builds INSERT INTO "t" ("a", "b") VALUES (?, ?),
        // and each row then supplies the values.
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(name)).append(" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(quote(columns.get(i).getAsString()));
            marks.append(i > 0 ? ", ?" : "?");
        }
        sql.append(") VALUES (").append(marks).append(')');
        for (JsonElement row : table.getAsJsonArray("rows")) {
            JsonArray cells = row.getAsJsonArray();
            Object[] args = new Object[cells.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = cell(cells.get(i));
            }
            db.execSQL(sql.toString(), args);
        }
    }

    /** Every table of the store: its CREATE statement, its columns and its rows. */
    private static JsonObject tables() {
        SQLiteDatabase db = UserStore.database();
        JsonObject tables = new JsonObject();
        for (String name : tableNames(db)) {
            JsonObject table = new JsonObject();
            // The name comes from tableNames, so sqlite_master has exactly this row and
            // moveToFirst finds it.
            Cursor sql = db.rawQuery("SELECT sql FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { name });
            try {
                sql.moveToFirst();
                table.addProperty("sql", sql.getString(0));
            } finally {
                sql.close();
            }
            JsonArray columns = new JsonArray();
            JsonArray rows = new JsonArray();
            // The column order of SELECT * fixes both the columns array and the order of the cells
            // in each row, which restoreTable relies on.
            Cursor cursor = db.rawQuery("SELECT * FROM " + quote(name), null);
            try {
                for (String column : cursor.getColumnNames()) {
                    columns.add(column);
                }
                while (cursor.moveToNext()) {
                    JsonArray row = new JsonArray();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        row.add(cell(cursor, i));
                    }
                    rows.add(row);
                }
            } finally {
                cursor.close();
            }
            table.add("columns", columns);
            table.add("rows", rows);
            tables.add(name, table);
        }
        return tables;
    }

    private static List<String> tableNames(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        // The sqlite_ tables and android_metadata are created by SQLite and Android themselves, so
        // they are neither saved nor emptied.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    /**
     * Follows the SQLite storage class of each cell. A blob becomes an object holding Base64 text,
     * so that it stays distinct from a text cell.
     */
    private static JsonElement cell(Cursor cursor, int i) {
        switch (cursor.getType(i)) {
            case Cursor.FIELD_TYPE_NULL:
                return JsonNull.INSTANCE;
            case Cursor.FIELD_TYPE_INTEGER:
                return new JsonPrimitive(cursor.getLong(i));
            case Cursor.FIELD_TYPE_FLOAT:
                return new JsonPrimitive(cursor.getDouble(i));
            case Cursor.FIELD_TYPE_BLOB:
                JsonObject blob = new JsonObject();
                blob.addProperty("blob", Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
                return blob;
            default:
                return new JsonPrimitive(cursor.getString(i));
        }
    }

    /**
     * The reverse of the cursor version: JSON null becomes NULL, an object is a blob, and other
     * primitives are text or numbers.
     */
    private static Object cell(JsonElement cell) {
        if (cell.isJsonNull()) {
            return null;
        } else if (cell.isJsonObject()) {
            return Base64.decode(cell.getAsJsonObject().get("blob").getAsString(), Base64.NO_WRAP);
        }
        JsonPrimitive value = cell.getAsJsonPrimitive();
        if (!value.isNumber()) {
            return value.getAsString();
        }
        // Digits only, such as 42, give a Long; 1.5 or 3.0 give a Double. The Object casts stop
        // the conditional from promoting the long to double.
        return value.getAsString().matches("-?\\d+") ? (Object) value.getAsLong() : (Object) value.getAsDouble();
    }

    /** A setting as [type, value], so that its type comes back: b, i, l, f, s or set. */
    private static JsonArray typed(Object value) {
        JsonArray typed = new JsonArray();
        if (value instanceof Boolean) {
            typed.add("b");
            typed.add((Boolean) value);
        } else if (value instanceof Integer || value instanceof Long || value instanceof Float) {
            // For example, Integer 5 becomes ["i", 5] and Long 5 becomes ["l", 5], so value
            // returns the same boxed type.
            typed.add(value instanceof Integer ? "i" : value instanceof Long ? "l" : "f");
            typed.add((Number) value);
        } else if (value instanceof Set) {
            typed.add("set");
            JsonArray items = new JsonArray();
            for (Object item : (Set<?>) value) {
                items.add(String.valueOf(item));
            }
            typed.add(items);
        } else {
            typed.add("s");
            typed.add(String.valueOf(value));
        }
        return typed;
    }

    /**
     * The reverse of typed. An unknown type tag is read as a string.
     */
    private static Object value(JsonArray typed) {
        String type = typed.get(0).getAsString();
        JsonElement value = typed.get(1);
        switch (type) {
            case "b":
                return value.getAsBoolean();
            case "i":
                return value.getAsInt();
            case "l":
                return value.getAsLong();
            case "f":
                return value.getAsFloat();
            case "set":
                // A string set is returned as a HashSet, so the order of its items is not kept.
                Set<String> items = new HashSet<>();
                for (JsonElement item : value.getAsJsonArray()) {
                    items.add(item.getAsString());
                }
                return items;
            default:
                return value.getAsString();
        }
    }

    private static BackupMetadata metadata(Map<String, String> entries) throws IOException {
        BackupMetadata metadata;
        try {
            // Gson returns null for a missing entry, and the null check below turns that into "no
            // backup".
            metadata = new Gson().fromJson(entries.get(METADATA), BackupMetadata.class);
        } catch (JsonParseException e) {
            throw new IOException("broken backup", e);
        }
        if (metadata == null || !entries.containsKey(SETTINGS) || !entries.containsKey(DATA)) {
            throw new IOException("no backup");
        }
        // With APP_VERSION 891, a backup marked 900 is refused and one marked 880 is accepted.
        if (metadata.appVer > APP_VERSION) {
            throw new IOException("backup of a later version, " + metadata.appVer);
        }
        return metadata;
    }

    private static JsonObject parse(String json) {
        // parseString throws on bad JSON, and getAsJsonObject throws when the top level is not an
        // object; restore catches both.
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static String quote(String name) {
        // Inner double quotes are doubled, so the name a"b becomes "a""b" and cannot end the
        // identifier early.
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    private static void write(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        // UTF-8 here matches the decoding in read.
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /**
     * Every entry is held in memory as text; when two entries share a name, the later one wins.
     */
    private static Map<String, String> read(File file) throws IOException {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                for (int n; (n = zip.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                entries.put(entry.getName(), new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }
}
