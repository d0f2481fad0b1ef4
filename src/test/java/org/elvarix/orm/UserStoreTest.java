/*
 * Tests UserStore, a SQLite object store that maps each class to the table named by
 * Query.getTableName and its stored fields to columns. save inserts or updates according to the
 * object's key: a long id, a @PrimaryKey field, or, for a class with no key, the row it was loaded
 * from. load, query, count and delete read rows back or remove them, and of(Class) holds a single
 * object per class. The nested classes cover an inherited private field, static, list and @Ignored
 * fields, a string key, and a @ForeignKey child whose rows are removed with their parent.
 */
package org.elvarix.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.elvarix.orm.annotation.Encrypted;
import org.elvarix.orm.annotations.ForeignKey;
import org.elvarix.orm.annotations.Ignored;
import org.elvarix.orm.annotations.PrimaryKey;
import org.elvarix.orm.annotations.Sequence;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.util.helpers.Analytics;

/** The store is set up by App.initialize, which Robolectric's application runs for each test. */
@RunWith(RobolectricTestRunner.class)
public class UserStoreTest {

    /**
     * The private label in this superclass is stored as column "label", so inherited fields are
     * included.
     */
    static class Base {
        private String label;
        public boolean flag;

        String label() {
            return label;
        }
    }

    static class Item extends Base {
        public static int COUNT = 7;
        private long id;
        public DateTime when;
        @Sequence("n") public int index;
        @Encrypted public String secret;
        public Integer boxed;
        public List<String> tags = new ArrayList<>();
        @Ignored public int color;
    }

    static class Keyed {
        @PrimaryKey public String code;
        public String text;
    }

    /** No key of its own, like a starred station. */
    static class Child {
        /**
         * Refers to Item's id. Deleting the parent Item removes its children, and a child whose
         * item id has no row is refused with SQLiteConstraintException.
         */
        @ForeignKey(Item.class) public long item;
        public String text;
    }

    /**
     * label is private in Base, so it cannot be reached through an Item reference. The helper
     * casts to Base, which Java allows because both classes are nested in this test class.
     */
    private static Item item(String label, boolean flag, int index) {
        Item item = new Item();
        ((Base) item).label = label;
        item.flag = flag;
        item.index = index;
        return item;
    }

    private static Child child(long item, String text) {
        Child child = new Child();
        child.item = item;
        child.text = text;
        return child;
    }

    @Test
    public void fieldsAreStoredByTheirTypeAndReadBack() {
        Item item = item("private in the superclass", true, 3);
        item.when = new DateTime(1500000000000L);
        item.secret = "Roma Termini";
        item.color = 5;
        UserStore.save(item);
        // save writes the generated id back into the private id field.
        assertTrue(item.id > 0);

        String table = Query.getTableName(Item.class);
        Set<String> columns = new HashSet<>();
        Cursor cursor = UserStore.database().rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(1));
        }
        cursor.close();
        assertEquals(Set.of("id", "label", "flag", "when", "n", "secret", "boxed"), columns);

        // "when" is quoted because WHEN is an SQL keyword. The flag is stored as 1, the DateTime
        // as epoch milliseconds, and the @Encrypted text as Analytics.encrypt keyed with the
        // package name.
        cursor = UserStore.database().rawQuery("SELECT flag, \"when\", secret FROM " + table, null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        assertEquals(1500000000000L, cursor.getLong(1));
        String key = RuntimeEnvironment.getApplication().getPackageName();
        assertEquals(Analytics.encrypt(key, "Roma Termini"), cursor.getString(2));
        assertNotEquals("Roma Termini", cursor.getString(2));
        cursor.close();

        Item loaded = UserStore.load(Item.class, item.id);
        assertEquals("private in the superclass", loaded.label());
        assertTrue(loaded.flag);
        assertEquals(1500000000000L, loaded.when.getMillis());
        assertEquals(3, loaded.index);
        assertEquals("Roma Termini", loaded.secret);
        // A null Integer stays null. The @Ignored color was saved as 5 but comes back 0 because it
        // is never stored.
        assertNull(loaded.boxed);
        assertEquals(0, loaded.color);
        // An id with no row gives null.
        assertNull(UserStore.load(Item.class, item.id + 1));

        // query values take the stored form: encrypted text, booleans as 1/0 or true
        assertEquals(item.id, UserStore.query(Item.class).where("secret", Operator.EQUAL, "Roma Termini").first().id);
        assertEquals(1, UserStore.query(Item.class).where("flag", Operator.EQUAL, true).list().size());
        assertEquals(1, UserStore.query(Item.class).where("when", Operator.EQUAL, item.when).list().size());

        // a saved id updates its row; a new id (from a migration) is inserted under that id
        item.boxed = 9;
        UserStore.save(item);
        Item migrated = item("old", false, 0);
        migrated.id = 40;
        UserStore.save(migrated);
        assertEquals(2, UserStore.count(Item.class));
        assertEquals(Integer.valueOf(9), UserStore.load(Item.class, item.id).boxed);
        assertEquals("old", UserStore.load(Item.class, 40L).label());
    }

    @Test
    public void keysDecideBetweenInsertAndUpdate() {
        Keyed a = new Keyed();
        a.code = "A";
        a.text = "first";
        UserStore.save(a);
        a.text = "second";
        UserStore.save(a);
        // The second save updated row "A", so the count stays 1.
        assertEquals(1, UserStore.count(Keyed.class));
        assertEquals("second", UserStore.load(Keyed.class, "A").text);
        UserStore.delete(a);
        assertNull(UserStore.load(Keyed.class, "A"));

        // without a key, a loaded object is saved back to its own row and deleted from it
        Item parent = item("p", false, 0);
        UserStore.save(parent);
        UserStore.save(child(parent.id, "x"));
        UserStore.save(child(parent.id, "y"));
        // Child has no key of its own, so the loaded object remembers its row. Saving it with text
        // "z" updates that row; the count stays 2 and "x" is gone.
        Child x = UserStore.query(Child.class).where("text", Operator.EQUAL, "x").first();
        x.text = "z";
        UserStore.save(x);
        assertEquals(2, UserStore.count(Child.class));
        assertNull(UserStore.query(Child.class).where("text", Operator.EQUAL, "x").first());
        UserStore.delete(x);
        // one it never saw is matched on all its columns
        UserStore.delete(child(parent.id, "y"));
        assertEquals(0, UserStore.count(Child.class));

        // one object per class
        assertNull(UserStore.of(Keyed.class).get());
        UserStore.of(Keyed.class).set(a);
        Keyed b = new Keyed();
        b.code = "B";
        UserStore.of(Keyed.class).set(b);
        assertEquals("B", UserStore.of(Keyed.class).get().code);
        assertEquals(1, UserStore.count(Keyed.class));
        UserStore.of(Keyed.class).set(null);
        assertNull(UserStore.of(Keyed.class).get());
    }

    @Test
    public void queriesFilterSortAndDelete() {
        UserStore.save(item("b", true, 2));
        UserStore.save(item("a", true, 1));
        UserStore.save(item("c", false, 1));
        UserStore.save(item(null, false, 0));

        // NOT_EQUAL 0 keeps the two true items, and ascending label order puts "a" first.
        List<Item> list = UserStore.query(Item.class).where("flag", Operator.NOT_EQUAL, 0).orderBy("label", SortOrder.ASC).list();
        assertEquals(2, list.size());
        assertEquals("a", list.get(0).label());
        // The orders apply in sequence, n descending and then label descending: b (n 2), c and a
        // (n 1), then the null label (n 0).
        list = UserStore.query(Item.class).orderBy("n", SortOrder.DESC).orderBy("label", SortOrder.DESC).list();
        assertEquals("b", list.get(0).label());
        assertEquals("c", list.get(1).label());
        assertNull(list.get(3).label());
        // EQUAL null matches the null label, and NOT_EQUAL null matches the other three.
        assertEquals(0, UserStore.query(Item.class).where("label", Operator.EQUAL, null).first().index);
        assertEquals(3, UserStore.query(Item.class).where("label", Operator.NOT_EQUAL, null).list().size());
        // Two where calls must both hold: no item has flag 1 and n 0.
        assertNull(UserStore.query(Item.class).where("flag", Operator.EQUAL, 1).where("n", Operator.EQUAL, 0).first());

        // A query's delete removes the rows it matches: "a" and "c", with n 1, leaving 2.
        UserStore.query(Item.class).where("n", Operator.EQUAL, 1).delete();
        assertEquals(2, UserStore.count(Item.class));
        try {
            // color has no column, so where rejects it with IllegalArgumentException as soon as it
            // is called.
            UserStore.query(Item.class).where("color", Operator.EQUAL, 1);
            fail("a column that is not stored is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void foreignKeysCascadeAndTablesExistBeforeRawSql() {
        // on a new database: naming the table creates it, and the table it refers to
        String children = Query.getTableName(Child.class);
        // getTableName at 693 has created Child's table and Item's, so raw SQL works on a new
        // database.
        UserStore.database().execSQL("DELETE FROM " + children + " WHERE text=?", new Object[] { "none" });

        Item first = item("1", false, 0);
        Item second = item("2", false, 0);
        UserStore.save(first);
        UserStore.save(second);
        UserStore.save(child(first.id, "a"));
        UserStore.save(child(second.id, "b"));
        // updating a parent keeps its children
        first.flag = true;
        // The parent's children survive this update, so saving an existing parent does not trigger
        // the cascade.
        UserStore.save(first);
        assertEquals(2, UserStore.count(Child.class));

        // Deleting first removes its child "a", leaving only "b".
        UserStore.delete(first);
        assertEquals("b", UserStore.query(Child.class).first().text);
        // A raw SQL delete also cascades, so the database enforces the foreign key, not only
        // UserStore.delete.
        UserStore.database().execSQL("DELETE FROM " + Query.getTableName(Item.class));
        assertEquals(0, UserStore.count(Child.class));
        try {
            // No Item row has id 99, so the insert fails with SQLiteConstraintException and leaves
            // no row.
            UserStore.save(child(99, "orphan"));
            fail("a child of a missing row is refused");
        } catch (SQLiteConstraintException expected) {
        }
        assertEquals(0, UserStore.count(Child.class));
    }
}
