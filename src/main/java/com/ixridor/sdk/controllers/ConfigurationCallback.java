package com.ixridor.sdk.controllers;

import android.content.Context;

/**
 * Told when the device configuration (e.g. orientation) changed.
 */
public interface ConfigurationCallback {
    Context getContext();

    void onConfigurationChanged();
}
