package com.reporting.crash;

import android.util.Log;

/**
 * Stand-in for the crash reporting service, which cannot be had here: it logs the exception only.
 */
public final class CrashReporter {

    private CrashReporter() {
    }

    public static void logException(Throwable t) {
        Log.e("CrashReporter", "Reported exception", t);
    }
}
