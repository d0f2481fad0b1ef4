package org.elvarix.orariotreni.app.activities;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Moves the train map's camera to show the whole route, padding pixels from the edges. A route
 * without located stops (an empty box) or a map not laid out yet leaves the camera where it is.
 */
class RouteZoomTask implements Runnable {

    private final TrainMapFragment fragment;
    private final LatLngBounds.Builder bounds;
    private final int padding;

    RouteZoomTask(TrainMapFragment fragment, LatLngBounds.Builder bounds, int padding) {
        this.fragment = fragment;
        this.bounds = bounds;
        this.padding = padding;
    }

    @Override
    public void run() {
        if (!fragment.isAdded() || fragment.map == null) {
            return;
        }
        try {
            fragment.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding));
        } catch (IllegalStateException e) {
            // no located stop, or the map view has no size yet
        }
    }
}
