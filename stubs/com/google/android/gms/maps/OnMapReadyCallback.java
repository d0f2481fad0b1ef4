package com.google.android.gms.maps;

/**
 * Stands in for the Google Maps Android API's OnMapReadyCallback (Play services are not served):
 * receives the map that MapView.getMapAsync hands out.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
