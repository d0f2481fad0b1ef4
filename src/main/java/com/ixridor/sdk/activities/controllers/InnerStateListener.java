package com.ixridor.sdk.activities.controllers;

import android.content.Intent;

/**
 * What the ad activity is started for: the controller type and the extras it needs.
 */
public interface InnerStateListener {

    /**
     * Adds the extras; null cancels the start.
     */
    Intent fillIntent(Intent intent);

    ControllerType getControllerType();
}
