package org.elvarix.orm;

import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elvarix.orm.annotation.Encrypted;
import org.elvarix.orm.annotations.ForeignKey;
import org.elvarix.orm.annotations.Ignored;
import org.elvarix.orm.annotations.PrimaryKey;
import org.elvarix.orm.annotations.Sequence;
import org.joda.time.DateTime;

import app.common.util.helpers.Analytics;

/**
 * How one entity class maps to its table: every instance field of the class and its superclasses,
 * private ones too, whose type has a column type; static, transient, synthetic and @Ignored fields
 * and fields of other types (lists, nested objects) are left out.
 */
final class Table {

    private static final List<Class<?>> INTEGER_TYPES = Arrays.<Class<?>>asList(int.class, long.class, short.class,
            byte.class, boolean.class, Integer.class, Long.class, Short.class, Byte.class, Boolean.class, DateTime.class);
    private static final List<Class<?>> REAL_TYPES = Arrays.<Class<?>>asList(float.class, double.class, Float.class, Double.class);

    final String name;
    final List<Field> fields = new ArrayList<>();
    final List<String> columns = new ArrayList<>();
    /** The key column's index, or -1 when the table has none and rows are told apart by rowid. */
    final int key;
    /** True when the key is a long field named id that the database numbers (0 or less = not saved). */
    final boolean autoId;
    private final Constructor<?> constructor;

    Table(Class<?> type) {
        name = type.getName().replace('.', '_').replace('$', '_');
        int primary = -1;
        int id = -1;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(Ignored.class) || sqlType(field.getType()) == null) {
                    continue;
                }
                Sequence sequence = field.getAnnotation(Sequence.class);
                String column = sequence != null ? sequence.value() : field.getName();
                // A subclass field hides a superclass field of the same name.
                if (columns.contains(column)) {
                    continue;
                }
                field.setAccessible(true);
                if (primary < 0 && field.isAnnotationPresent(PrimaryKey.class)) {
                    primary = fields.size();
                } else if (column.equals("id") && field.getType() == long.class) {
                    id = fields.size();
                }
                fields.add(field);
                columns.add(column);
            }
        }
        key = primary >= 0 ? primary : id;
        autoId = primary < 0 && id >= 0;
        try {
            constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " needs a constructor without arguments", e);
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (INTEGER_TYPES.contains(type)) {
            return "INTEGER";
        }
        return REAL_TYPES.contains(type) ? "REAL" : null;
    }

    static String quote(String identifier) {
        return '"' + identifier + '"';
    }

    /** The CREATE TABLE statement; naming a referred table creates that table first. */
    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            sql.append(i > 0 ? ", " : "").append(quote(columns.get(i))).append(' ').append(sqlType(field.getType()));
            if (i == key) {
                sql.append(autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            ForeignKey foreignKey = field.getAnnotation(ForeignKey.class);
            if (foreignKey != null) {
                sql.append(" REFERENCES ").append(Query.getTableName(foreignKey.value())).append(" ON DELETE CASCADE");
            }
        }
        return sql.append(')').toString();
    }

    /** The field stored in the named column; an unknown column is a caller's mistake. */
    Field field(String column) {
        int i = columns.indexOf(column);
        if (i < 0) {
            throw new IllegalArgumentException("No column " + column + " in " + name);
        }
        return fields.get(i);
    }

    /** A field value as stored: booleans as 1/0, dates as epoch millis, @Encrypted text encrypted. */
    static Object toColumn(Field field, Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof DateTime) {
            return ((DateTime) value).getMillis();
        }
        if (value instanceof String && field.isAnnotationPresent(Encrypted.class)) {
            return Analytics.encrypt(UserStore.key(), (String) value);
        }
        return value;
    }

    Object get(Object item, int column) {
        try {
            return toColumn(fields.get(column), fields.get(column).get(item));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored values of every column, the key's too unless withKey is false. */
    Object[] values(Object item, boolean withKey) {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            if (withKey || i != key) {
                values.add(get(item, i));
            }
        }
        return values.toArray();
    }

    String insertSql(boolean withKey) {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            if (withKey || i != key) {
                names.append(names.length() > 0 ? ", " : "").append(quote(columns.get(i)));
                marks.append(marks.length() > 0 ? ", ?" : "?");
            }
        }
        return "INSERT INTO " + name + " (" + names + ") VALUES (" + marks + ")";
    }

    /** UPDATE of every column for the row that the given condition (with one ? at its end) picks. */
    String updateSql(String where) {
        StringBuilder sql = new StringBuilder("UPDATE ").append(name).append(" SET ");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(quote(columns.get(i))).append(" = ?");
        }
        return sql.append(" WHERE ").append(where).toString();
    }

    void setId(Object item, long id) {
        try {
            fields.get(key).setLong(item, id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new object filled from the cursor's current row. */
    Object read(Cursor cursor) {
        try {
            Object item = constructor.newInstance();
            for (int i = 0; i < fields.size(); i++) {
                int index = cursor.getColumnIndex(columns.get(i));
                if (index >= 0) {
                    read(cursor, index, fields.get(i), item);
                }
            }
            return item;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + constructor.getDeclaringClass().getName(), e);
        }
    }

    private static void read(Cursor cursor, int index, Field field, Object item) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(item, null);
            }
        } else if (type == String.class) {
            String value = cursor.getString(index);
            field.set(item, field.isAnnotationPresent(Encrypted.class) ? Analytics.decrypt(UserStore.key(), value) : value);
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(item, cursor.getLong(index) != 0);
        } else if (type == DateTime.class) {
            field.set(item, new DateTime(cursor.getLong(index)));
        } else if (type == int.class || type == Integer.class) {
            field.set(item, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(item, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(item, cursor.getShort(index));
        } else if (type == byte.class || type == Byte.class) {
            field.set(item, (byte) cursor.getInt(index));
        } else if (type == float.class || type == Float.class) {
            field.set(item, cursor.getFloat(index));
        } else {
            field.set(item, cursor.getDouble(index));
        }
    }
}
