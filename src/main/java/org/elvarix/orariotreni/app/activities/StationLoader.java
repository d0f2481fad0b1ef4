package org.elvarix.orariotreni.app.activities;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elvarix.orariotreni.app.data.NearbyStations;
import org.elvarix.orariotreni.app.db.StarredStation;
import org.elvarix.orariotreni.model.NearStation;
import org.elvarix.orariotreni.model.Station;

/**
 * Loads the stations for the picker, nearest first when a location is given, else the main
 * stations first and by name, together with the user's starred and recent stations.
 */
public class StationLoader extends AsyncTaskLoader<StationResult> {
    private final Location location;

    public StationLoader(Context context, Location location) {
        super(context);
        this.location = location;
    }

    /** True when the list is in its final order, by distance from a known location. */
    public boolean isComplete() {
        return location != null;
    }

    @Override
    public StationResult loadInBackground() {
        List<Station> stations = new ArrayList<Station>(NearbyStations.load(getContext()));
        if (location != null) {
            final Map<String, Float> distances = new HashMap<String, Float>();
            for (NearStation near : NearbyStations.findNearest(stations, location)) {
                distances.put(near.name, near.distance);
            }
            Collections.sort(stations, new Comparator<Station>() {
                @Override
                public int compare(Station a, Station b) {
                    return Float.compare(distances.get(a.name), distances.get(b.name));
                }
            });
        } else {
            Collections.sort(stations, new Comparator<Station>() {
                @Override
                public int compare(Station a, Station b) {
                    return a.priority != b.priority ? b.priority - a.priority : a.name.compareTo(b.name);
                }
            });
        }
        StationResult loaded = new StationResult();
        loaded.items = stations;
        loaded.starred = StarredStation.loadAll();
        return loaded;
    }

    /**
     * Loads anew each time the list shows again: the station details screen, which reports back
     * to the activity and not to the list, may have starred or unstarred stations meanwhile.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
