package com.google.android.gms.maps;

import android.location.Location;

/**
 * Stands in for the Google Maps Android API's LocationSource (Play services are not served):
 * the source of the device location that a map shows; the app hands its LocationFinder to the
 * map. The map activates it with its own listener and deactivates it when it needs no fixes.
 */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    /** Receives each new location fix. */
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
