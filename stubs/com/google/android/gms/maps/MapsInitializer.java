package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stands in for the Google Maps Android API's MapsInitializer (Play services are not served). The
 * real one loads the Maps code of the Google Play services program; the stand-in's maps are in
 * the app, so it always succeeds. As with the real one, marker images (BitmapDescriptorFactory)
 * can be made only once it ran, or once a MapView was made.
 */
public final class MapsInitializer {

    private static volatile boolean initialized;

    private MapsInitializer() {
    }

    /** Returns ConnectionResult.SUCCESS (0), or throws NullPointerException without a context. */
    public static int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
        initialized = true;
        return 0;
    }

    /** Stand-in only: whether initialize ran. */
    public static boolean isInitialized() {
        return initialized;
    }
}
