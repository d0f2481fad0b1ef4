package com.google.android.gms.maps.model;

import com.google.android.gms.maps.MapsInitializer;

/**
 * Stands in for the Google Maps Android API's BitmapDescriptorFactory (Play services are not
 * served): marker images from a hue of the default marker or from a drawable resource. Like the
 * real one, it works only after MapsInitializer.initialize (or once a MapView was made).
 */
public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0f;
    public static final float HUE_ORANGE = 30f;
    public static final float HUE_YELLOW = 60f;
    public static final float HUE_AZURE = 210f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker() {
        return defaultMarker(HUE_RED);
    }

    /** The default marker in a hue of 0 (inclusive) to 360 (exclusive). */
    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0 || hue >= 360) {
            throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
        }
        return new BitmapDescriptor(checked(hue), 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(checked(0), resourceId);
    }

    private static float checked(float hue) {
        if (!MapsInitializer.isInitialized()) {
            throw new NullPointerException("IBitmapDescriptorFactory is not initialized");
        }
        return hue;
    }
}
