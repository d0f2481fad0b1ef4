package org.elvarix.orariotreni.app.pro.activities;

import android.content.Context;

import java.util.Collection;

import org.elvarix.orariotreni.app.data.NearbyStations;
import org.elvarix.orariotreni.model.Station;

/**
 * Loads the stations of the app's station list for the OSM main map.
 */
class StationsLoader extends ResultLoader<Collection<Station>> {

    StationsLoader(Context context) {
        super(context);
    }

    @Override
    public Collection<Station> loadInBackground() {
        return NearbyStations.load(getContext());
    }
}
