package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stands in for the Google Maps Android API's Polyline (Play services are not served): a line on
 * a GoogleMap, made by GoogleMap.addPolyline.
 */
public final class Polyline {

    private final Marker.Owner owner;
    private final PolylineOptions options;
    private boolean visible = true;

    /** Stand-in only: made by the map. */
    public Polyline(Marker.Owner owner, PolylineOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public float getWidth() {
        return options.getWidth();
    }

    public int getColor() {
        return options.getColor();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        owner.changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        owner.removeItem(this);
    }
}
