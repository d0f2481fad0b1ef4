package com.ixridor.sdk.network.logging;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public final class AdLog {
    private static final String TAG = "AdSdk";

    private AdLog() {
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message) {
        log(false, message);
    }

    /**
     * Important messages go to the info level, the others to verbose.
     */
    public static void log(boolean important, String message) {
        if (important) {
            info(message);
        } else {
            Log.v(TAG, message);
        }
    }
}
