/*
 * Stores stations the user has starred or used recently, keyed by station name. When the full list
 * is read, the unstarred ones are trimmed to the newest five.
 */
package org.elvarix.orariotreni.app.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.elvarix.orm.Operator;
import org.elvarix.orm.Query;
import org.elvarix.orm.UserStore;
import org.elvarix.orm.SortOrder;
import org.elvarix.orariotreni.model.Station;

public class StarredStation extends Station {
    private static final int MAX_RECENT = 5;

    public boolean starred;
    public long last;

    /**
     * Pruning compares by name, not by id. The result joins two queries: starred stations in name
     * order, then unstarred ones newest first, so starred stations always come ahead.
     */
    public static List<StarredStation> loadAll() {
        String table = Query.getTableName(StarredStation.class);
        // Keep only the most recent unstarred stations
        UserStore.database().execSQL("DELETE FROM " + table + " WHERE starred=0 AND name NOT IN (SELECT name FROM " + table + " WHERE starred=0 ORDER BY last DESC LIMIT " + MAX_RECENT + ")");
        List<StarredStation> list = new ArrayList<StarredStation>();
        list.addAll(UserStore.query(StarredStation.class).where("starred", Operator.NOT_EQUAL, 0).orderBy("name", SortOrder.ASC).list());
        list.addAll(UserStore.query(StarredStation.class).where("starred", Operator.EQUAL, 0).orderBy("last", SortOrder.DESC).list());
        return list;
    }

    public static List<StarredStation> loadStarred() {
        return UserStore.query(StarredStation.class).where("starred", Operator.NOT_EQUAL, 0).orderBy("name", SortOrder.ASC).list();
    }

    /**
     * A null name returns null without querying; otherwise the first row with exactly that name is
     * returned.
     */
    public static StarredStation load(Context context, String station) {
        if (station == null) return null;
        return UserStore.query(StarredStation.class).where("name", Operator.EQUAL, station).first();
    }

    /**
     * Unlike RecentSearch.save, this does not stamp last; the value is written as the caller set
     * it.
     */
    public static void save(StarredStation station) {
        UserStore.save(station);
    }

    public static void delete(StarredStation station) {
        UserStore.delete(station);
    }

    public StarredStation() {
    }

    public StarredStation(String name) {
        super(name, 0, 0, 0, null, null);
    }
}
