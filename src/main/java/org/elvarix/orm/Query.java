package org.elvarix.orm;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A selection of rows of one entity class: conditions joined by AND and sort columns in the order
 * they were added. Values are always passed as parameters.
 */
public class Query<T> {

    private final Class<T> type;
    private final Table table;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    private final StringBuilder order = new StringBuilder();

    Query(Class<T> type) {
        this.type = type;
        this.table = UserStore.table(type);
    }

    /**
     * The name of the class's table, created if it does not exist yet, for raw SQL.
     */
    public static String getTableName(Class<?> type) {
        return UserStore.table(type).name;
    }

    /**
     * Adds the condition "column op value" to this query. The value is compared in its stored form
     * (booleans as 1/0, dates as millis, @Encrypted text encrypted).
     */
    public Query<T> where(String column, Operator operator, Object value) {
        where.append(where.length() > 0 ? " AND " : " WHERE ").append(Table.quote(column)).append(' ');
        Object stored = Table.toColumn(table.field(column), value);
        if (stored == null) {
            where.append(operator.nullSql);
        } else {
            where.append(operator.sql).append(" ?");
            args.add(stored);
        }
        return this;
    }

    public Query<T> orderBy(String column, SortOrder sortOrder) {
        table.field(column);
        order.append(order.length() > 0 ? ", " : " ORDER BY ").append(Table.quote(column)).append(' ').append(sortOrder.name());
        return this;
    }

    /**
     * All matching rows as new objects; empty when none match.
     */
    public List<T> list() {
        return read("");
    }

    /**
     * The first matching row, or null.
     */
    public T first() {
        List<T> items = read(" LIMIT 1");
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Deletes the matching rows (and, through foreign keys, the rows that refer to them).
     */
    public void delete() {
        UserStore.execute("DELETE FROM " + table.name + where, args.toArray(), false);
    }

    private List<T> read(String limit) {
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = String.valueOf(args.get(i));
        }
        Cursor cursor = UserStore.database().rawQuery("SELECT rowid AS orm_rowid, * FROM " + table.name + where + order + limit, selectionArgs);
        try {
            List<T> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                T item = type.cast(table.read(cursor));
                if (table.key < 0) {
                    UserStore.rowIds.put(item, cursor.getLong(0));
                }
                items.add(item);
            }
            return items;
        } finally {
            cursor.close();
        }
    }
}
