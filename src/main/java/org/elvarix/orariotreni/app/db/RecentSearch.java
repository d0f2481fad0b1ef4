/*
 * Keeps recent and starred departure/arrival searches in UserStore, with both stations marked
 * @Encrypted. The unstarred entries are pruned to the newest five whenever the full list is
 * loaded.
 */
package org.elvarix.orariotreni.app.db;

import java.util.List;

import org.elvarix.orm.annotation.Encrypted;
import org.elvarix.orm.Operator;
import org.elvarix.orm.Query;
import org.elvarix.orm.UserStore;
import org.elvarix.orm.SortOrder;

public class RecentSearch {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_TIME = 1;
    public static final int TYPE_DATETIME = 2;
    private static final int MAX_RECENT = 5;

    public long id;
    @Encrypted
    public String departure;
    @Encrypted
    public String arrival;
    /**
     * Time of last use in milliseconds since the epoch, taken from System.currentTimeMillis and
     * used for pruning and ordering.
     */
    public long last;
    public long dateTime;
    public int type;
    public boolean starred;

    /**
     * Pruning runs before the read. Unstarred rows outside the five with the largest last are
     * deleted, and starred rows are left alone; for example, seven unstarred searches lose the two
     * oldest. Results then list starred first, then type 2, 1 and 0, newest first within each.
     */
    public static List<RecentSearch> loadAll() {
        String table = Query.getTableName(RecentSearch.class);
        // Keep only the most recent unstarred searches
        UserStore.database().execSQL("DELETE FROM " + table + " WHERE starred=0 AND id NOT IN (SELECT id FROM " + table + " WHERE starred=0 ORDER BY last DESC LIMIT " + MAX_RECENT + ")");
        return UserStore.query(RecentSearch.class).orderBy("starred", SortOrder.DESC).orderBy("type", SortOrder.DESC).orderBy("last", SortOrder.DESC).list();
    }

    public static List<RecentSearch> loadStarred() {
        return UserStore.query(RecentSearch.class).where("starred", Operator.EQUAL, 1).orderBy("type", SortOrder.DESC).orderBy("last", SortOrder.DESC).list();
    }

    /**
     * Matches only TYPE_NORMAL searches where both stations are equal.
     */
    public static RecentSearch load(String departure, String arrival) {
        return UserStore.query(RecentSearch.class).where("departure", Operator.EQUAL, departure).where("arrival", Operator.EQUAL, arrival).where("type", Operator.EQUAL, TYPE_NORMAL).first();
    }

    /**
     * Stamps last with the current time, so the saved entry ranks newest at the next pruning.
     */
    public static void save(RecentSearch recentSearch) {
        recentSearch.last = System.currentTimeMillis();
        UserStore.save(recentSearch);
    }

    public static void delete(RecentSearch recentSearch) {
        UserStore.delete(recentSearch);
    }

    public RecentSearch() {
    }

    public RecentSearch(String departure, String arrival) {
        this.departure = departure;
        this.arrival = arrival;
        this.id = -1;
        this.last = System.currentTimeMillis();
    }
}
