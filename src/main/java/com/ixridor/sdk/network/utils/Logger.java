package com.ixridor.sdk.network.utils;

import com.ixridor.sdk.network.logging.AdLog;

/**
 * Error log of the network properties.
 */
public final class Logger {
    private Logger() {
    }

    public static void logError(String message) {
        AdLog.error("Network: " + message);
    }
}
