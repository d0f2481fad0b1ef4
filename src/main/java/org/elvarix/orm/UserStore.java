package org.elvarix.orm;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stores plain objects in the app's own SQLite database, one table per class, created from the
 * class's fields on first use. Keys: a @PrimaryKey field; else a long field named id that the
 * database numbers; else the hidden rowid. One database connection is shared by all threads.
 */
public final class UserStore {

    private static final String DATABASE_NAME = "userstore.db";

    private static Context context;
    private static SQLiteDatabase db;
    private static final Map<Class<?>, Table> tables = new HashMap<>();
    private static final Set<Class<?>> created = new HashSet<>();
    static final RowIds rowIds = new RowIds();

    private UserStore() {
    }

    /**
     * Gives the store the application whose database it uses; the database opens on first use.
     * A later call for another application (a new process, or a new test) switches to it.
     */
    public static synchronized void initialize(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (app == context) {
            return;
        }
        context = app;
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * The shared database, with foreign keys on. Tables named through Query.getTableName exist.
     */
    public static synchronized SQLiteDatabase database() {
        if (db == null || !db.isOpen()) {
            if (context == null) {
                throw new IllegalStateException("UserStore.initialize(Context) has not been called");
            }
            db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            db.setForeignKeyConstraintsEnabled(true);
            created.clear();
        }
        return db;
    }

    /** The encryption key of @Encrypted fields: the app's package name. */
    static String key() {
        return context.getPackageName();
    }

    /** The mapping of a class, its table created if it does not exist yet. */
    static synchronized Table table(Class<?> type) {
        SQLiteDatabase database = database();
        Table table = tables.get(type);
        if (table == null) {
            table = new Table(type);
            tables.put(type, table);
        }
        if (created.add(type)) {
            try {
                database.execSQL(table.createSql());
            } catch (RuntimeException e) {
                created.remove(type);
                throw e;
            }
        }
        return table;
    }

    /** Runs one statement with typed parameters; gives the new rowid of an insert, else the rows changed. */
    static long execute(String sql, Object[] args, boolean insert) {
        SQLiteStatement statement = database().compileStatement(sql);
        try {
            for (int i = 0; i < args.length; i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
            }
            return insert ? statement.executeInsert() : statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public static <T> Query<T> query(Class<T> type) {
        return new Query<>(type);
    }

    /**
     * Inserts or updates the object's row. An id of 0 or less means not saved yet: the row is
     * inserted and its new id written into the object. A stored key has its row updated in place
     * (not deleted and re-inserted, which would delete the rows that refer to it).
     */
    public static synchronized void save(Object item) {
        Table table = table(item.getClass());
        if (table.key < 0) {
            Long rowid = rowIds.get(item);
            Object[] values = table.values(item, true);
            if (rowid == null || update(table, "rowid = ?", values, rowid) == 0) {
                rowIds.put(item, execute(table.insertSql(true), values, true));
            }
        } else if (table.autoId && (Long) table.get(item, table.key) <= 0) {
            table.setId(item, execute(table.insertSql(false), table.values(item, false), true));
        } else {
            Object[] values = table.values(item, true);
            if (update(table, Table.quote(table.columns.get(table.key)) + " = ?", values, values[table.key]) == 0) {
                execute(table.insertSql(true), values, true);
            }
        }
    }

    private static long update(Table table, String where, Object[] values, Object key) {
        Object[] args = new Object[values.length + 1];
        System.arraycopy(values, 0, args, 0, values.length);
        args[values.length] = key;
        return execute(table.updateSql(where), args, false);
    }

    /**
     * Deletes the object's row (by key; an object of a keyless class that the store did not load
     * or save is matched on all its columns). Rows referring to it through foreign keys go too.
     */
    public static synchronized void delete(Object item) {
        Table table = table(item.getClass());
        if (table.key >= 0) {
            execute("DELETE FROM " + table.name + " WHERE " + Table.quote(table.columns.get(table.key)) + " = ?",
                    new Object[] { table.get(item, table.key) }, false);
            return;
        }
        Long rowid = rowIds.remove(item);
        if (rowid != null) {
            execute("DELETE FROM " + table.name + " WHERE rowid = ?", new Object[] { rowid }, false);
            return;
        }
        StringBuilder where = new StringBuilder();
        for (String column : table.columns) {
            where.append(where.length() > 0 ? " AND " : " WHERE ").append(Table.quote(column)).append(" IS ?");
        }
        execute("DELETE FROM " + table.name + where, table.values(item, true), false);
    }

    public static long count(Class<?> type) {
        return DatabaseUtils.queryNumEntries(database(), table(type).name);
    }

    /**
     * The object stored under the key (a long or String), or null.
     */
    public static <T> T load(Class<T> type, Object key) {
        Table table = table(type);
        if (table.key < 0) {
            throw new IllegalArgumentException(type.getName() + " has no key");
        }
        return query(type).where(table.columns.get(table.key), Operator.EQUAL, key).first();
    }

    /**
     * The one stored object of a class (such as the signed-in user).
     */
    public static <T> Slot<T> of(Class<T> type) {
        return new Slot<>(type);
    }

    /**
     * Holds at most one object of a class, in that class's table.
     */
    public static final class Slot<T> {
        private final Class<T> type;

        Slot(Class<T> type) {
            this.type = type;
        }

        /** The stored object, or null. */
        public T get() {
            return query(type).first();
        }

        /** Replaces the stored object; null removes it. */
        public void set(T value) {
            synchronized (UserStore.class) {
                SQLiteDatabase database = database();
                database.beginTransaction();
                try {
                    query(type).delete();
                    if (value != null) {
                        save(value);
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        }
    }
}
