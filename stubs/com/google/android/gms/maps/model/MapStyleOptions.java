package com.google.android.gms.maps.model;

/**
 * Stands in for the Google Maps Android API's MapStyleOptions (Play services are not served): a
 * map style as its JSON text.
 */
public final class MapStyleOptions {

    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    /** The style's JSON text. */
    public String getJson() {
        return json;
    }
}
