/*
 * Opens StationDetails for the stop behind a tapped info window. The marker is looked up in the
 * fragment's markerStops map, and the stop's station goes in the "station_name" extra.
 */
package org.elvarix.orariotreni.app.activities;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.elvarix.orariotreni.app.pro.activities.StationDetails;
import org.elvarix.orariotreni.model.Stop;

/**
 * A tap on a stop's info window on the train map opens that station's board.
 */
class StopInfoWindowListener implements GoogleMap.OnInfoWindowClickListener {

    private final TrainMapFragment fragment;
    private final Activity activity;

    StopInfoWindowListener(TrainMapFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // A marker that has no entry in the map gives null, and the tap is then ignored; a null
        // activity is ignored the same way.
        Stop stop = fragment.markerStops.get(marker);
        if (stop != null && activity != null) {
            activity.startActivity(new Intent(activity, StationDetails.class).putExtra("station_name", stop.station));
        }
    }
}
