/*
 * Keeps starred and recently used trains in UserStore together with their stop lists. The stops
 * are stored as StarredTrainStop rows linked by trainId and numbered by n. Saving writes the train
 * row and then replaces its stops, and loading reads the train rows and rebuilds each route as
 * plain Stop objects. loadAll also trims unstarred trains to the newest five and removes stops
 * left without a train. Both list loaders sort in memory with StarredTrainComparator.
 */
package org.elvarix.orariotreni.app.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.elvarix.orm.Operator;
import org.elvarix.orm.Query;
import org.elvarix.orm.UserStore;
import org.elvarix.orm.SortOrder;
import org.elvarix.orariotreni.model.Stop;
import org.elvarix.orariotreni.model.Train;

public class StarredTrain extends Train {
    private static final int MAX_RECENT = 5;

    public long id;
    public String title;
    public boolean starred;
    public long last;

    public static List<StarredTrain> loadAll() {
        // Order matters here. The stop cleanup reads the train table after pruning, so it removes
        // the stops of trains deleted in this call as well as any stops that were already
        // orphaned.
        String table = Query.getTableName(StarredTrain.class);
        // Keep only the most recent unstarred trains
        UserStore.database().execSQL("DELETE FROM " + table + " WHERE starred=0 AND id NOT IN (SELECT id FROM " + table + " WHERE starred=0 ORDER BY last DESC LIMIT " + MAX_RECENT + ")");
        // and the stops of the trains pruned
        UserStore.database().execSQL("DELETE FROM " + Query.getTableName(StarredTrainStop.class) + " WHERE trainId NOT IN (SELECT id FROM " + table + ")");

        // Sorting happens in memory after the routes are attached, because the starred order
        // depends on a title-or-fallback string that no single column holds.
        List<StarredTrain> list = UserStore.query(StarredTrain.class).list();
        for (StarredTrain train : list) {
            train.stops = loadRoute(train.id);
        }
        Collections.sort(list, new StarredTrainComparator());
        return list;
    }

    /**
     * Only starred rows are read and nothing is pruned.
     */
    public static List<StarredTrain> loadStarred() {
        List<StarredTrain> list = UserStore.query(StarredTrain.class).where("starred", Operator.EQUAL, 1).list();
        for (StarredTrain train : list) {
            train.stops = loadRoute(train.id);
        }
        Collections.sort(list, new StarredTrainComparator());
        return list;
    }

    /**
     * Passes id 0, which is ignored while name is non-null; a null name here falls through to a
     * lookup of id 0.
     */
    public static StarredTrain load(Context context, String name, String agency) {
        return load(context, name, agency, 0);
    }

    public static StarredTrain load(Context context, long trainId) {
        return load(context, null, null, trainId);
    }

    // Looks up by name and agency when a name is given, otherwise by id
    private static StarredTrain load(Context context, String name, String agency, long id) {
        // A name without an agency returns null at once, with no query.
        if (agency == null && name != null) return null;
        StarredTrain train;
        if (name == null) {
            train = UserStore.query(StarredTrain.class).where("id", Operator.EQUAL, id).first();
        } else {
            train = UserStore.query(StarredTrain.class).where("name", Operator.EQUAL, name).where("agency", Operator.EQUAL, agency).first();
        }
        if (train != null) {
            train.stops = loadRoute(train.id);
        }
        return train;
    }

    /**
     * Returns null, not an empty list, when the train has no stops. Otherwise it returns Stop
     * copies ordered by n, in the order the route was saved.
     */
    private static List<Stop> loadRoute(long trainId) {
        List<Stop> route = null;
        List<StarredTrainStop> list = UserStore.query(StarredTrainStop.class).where("trainId", Operator.EQUAL, trainId).orderBy("n", SortOrder.ASC).list();
        if (!list.isEmpty()) {
            route = new ArrayList<Stop>();
            for (StarredTrainStop stop : list) {
                Stop trainStop = new Stop();
                trainStop.departureTime = stop.departureTime;
                trainStop.arrivalTime = stop.arrivalTime;
                trainStop.station = stop.station;
                trainStop.latitude = stop.latitude;
                trainStop.longitude = stop.longitude;
                route.add(trainStop);
            }
        }
        return route;
    }

    /**
     * The train row is written first, and its stops take train.id as trainId. A null stops list
     * leaves stored stops untouched. Any other list, even an empty one, deletes the old stops and
     * writes the new ones numbered from 0; for example, A, B and C get n 0, 1 and 2.
     */
    public static void save(StarredTrain train) {
        UserStore.save(train);
        if (train.stops != null) {
            UserStore.query(StarredTrainStop.class).where("trainId", Operator.EQUAL, train.id).delete();
            int n = 0;
            for (Stop stop : train.stops) {
                StarredTrainStop trainStop = new StarredTrainStop();
                trainStop.n = n++;
                trainStop.trainId = train.id;
                trainStop.departureTime = stop.departureTime;
                trainStop.arrivalTime = stop.arrivalTime;
                trainStop.station = stop.station;
                trainStop.latitude = stop.latitude;
                trainStop.longitude = stop.longitude;
                UserStore.save(trainStop);
            }
        }
    }

    /**
     * Removes the train row and then every stop carrying its id.
     */
    public static void delete(StarredTrain train) {
        UserStore.delete(train);
        UserStore.query(StarredTrainStop.class).where("trainId", Operator.EQUAL, train.id).delete();
    }

    public StarredTrain() {
        this.id = -1;
    }

    public StarredTrain(String name, String category, String agency) {
        this.name = name;
        this.category = category;
        this.agency = agency;
        this.id = -1;
    }

    // Starred trains first, sorted by title; the rest by most recent use
    private static class StarredTrainComparator implements Comparator<StarredTrain> {
        @Override
        public int compare(StarredTrain train1, StarredTrain train2) {
            if (train1.starred == train2.starred) {
                if (train1.starred) {
                    String name1;
                    String name2;
                    if (train1.title != null && train1.title.length() > 0) {
                        name1 = train1.title;
                    } else {
                        // When there is no title, the fallback key joins agency, category and name
                        // with colons; a null part becomes the text null.
                        name1 = train1.agency + ":" + train1.category + ":" + train1.name;
                    }
                    if (train2.title != null && train2.title.length() > 0) {
                        name2 = train2.title;
                    } else {
                        name2 = train2.agency + ":" + train2.category + ":" + train2.name;
                    }
                    return compareName(name1, name2);
                } else {
                    // Unstarred trains compare by last, larger first. For example, last 200
                    // against 100 gives -1, so the newer train sorts ahead.
                    return compareLong(train1.last, train2.last);
                }
            } else {
                return train1.starred ? -1 : 1;
            }
        }

        private static int compareName(String o1, String o2) {
            // Uses plain String.compareTo, which is case-sensitive, so ASCII uppercase sorts
            // before lowercase.
            return o1.compareTo(o2);
        }

        private static int compareLong(long t1, long t2) {
            return t1 == t2 ? 0 : (t1 > t2 ? -1 : 1);
        }
    }
}
