/*
 * Passes a controller's finish request on to the ad activity it wraps, so controllers end the
 * activity only through ActivityCallback.
 */
package com.ixridor.sdk.activities;

import com.ixridor.sdk.activities.controllers.ActivityCallback;

/**
 * Ends the ad activity for its controller.
 */
final class AdActivityCallback implements ActivityCallback {
    private final AdActivity activity;

    AdActivityCallback(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void finish() {
        activity.finish();
    }
}
