package com.ixridor.sdk.activities.controllers;

/**
 * Lets a controller end the ad activity.
 */
public interface ActivityCallback {
    void finish();
}
