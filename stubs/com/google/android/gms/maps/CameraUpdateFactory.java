package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stands in for the Google Maps Android API's CameraUpdateFactory (Play services are not served):
 * camera moves to a given position or to the best view of a box.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition camera) {
        return new CameraUpdate(current -> camera);
    }

    /**
     * Centres the box and takes the largest zoom that shows it whole inside the view, padding
     * pixels from each edge. Applied to a map whose view has no size yet, it throws
     * IllegalStateException, like the real one.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(current -> current.fit(bounds, padding));
    }
}
