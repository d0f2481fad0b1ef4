package com.google.android.gms.maps.model;

/**
 * Stands in for the Google Maps Android API's Marker (Play services are not served): a marker on a
 * GoogleMap, made by GoogleMap.addMarker. Its info window shows its title.
 */
public final class Marker {

    /** Stand-in only: the map a marker or line is on. */
    public interface Owner {
        void removeItem(Object item);

        void changed();
    }

    private final Owner owner;
    private final MarkerOptions options;
    private LatLng position;
    private boolean infoWindowShown;

    /** Stand-in only: made by the map. */
    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        owner.changed();
    }

    public String getTitle() {
        return options.getTitle();
    }

    /** Stand-in only: the options the marker was made from (icon, anchor). */
    public MarkerOptions getOptions() {
        return options;
    }

    public void remove() {
        owner.removeItem(this);
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        owner.changed();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        owner.changed();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
