package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stands in for the Google Maps Android API's CameraUpdate (Play services are not served): a move
 * of the camera, made by CameraUpdateFactory and applied by GoogleMap.moveCamera.
 */
public final class CameraUpdate {

    /** Computes the new camera from the map's projection (camera and view size). */
    interface Move {
        CameraPosition apply(Projection current);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
