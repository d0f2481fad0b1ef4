package com.ixridor.sdk.activities.controllers;

import android.content.res.Configuration;
import android.view.View;

import com.ixridor.sdk.containers.ActivityContainer;
import com.ixridor.sdk.network.logging.AdLog;

/**
 * Runs one full-screen container inside the ad activity and follows the activity's lifecycle.
 */
public abstract class ActivityController {
    protected final ActivityCallback callback;
    protected ActivityContainer<?> container;

    protected ActivityController(ActivityCallback callback) {
        this.callback = callback;
    }

    public View getContentView() {
        return container;
    }

    /**
     * Ends the activity; a reason means it ends on an error.
     */
    public void close(String reason) {
        if (reason != null) {
            AdLog.error(reason);
        }
        callback.finish();
    }

    public void onResume() {
        container.onAttach();
    }

    public void onPause() {
        container.onDetach();
    }

    public void onConfigurationChanged(Configuration configuration) {
        container.onConfigurationChanged(configuration);
    }

    public void onDestroy() {
        container.onDestroy();
    }
}
