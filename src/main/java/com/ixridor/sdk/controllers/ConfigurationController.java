/*
 * Forwards device configuration changes to a callback. start registers a ComponentCallbacks on the
 * application context reached through the callback, and stop unregisters it. Both fields are
 * transient, so a copy read back from saved state does nothing until setCallback and then start
 * are called.
 */
package com.ixridor.sdk.controllers;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

import java.io.Serializable;

/**
 * Tells its callback of configuration changes while started.
 */
public class ConfigurationController implements Serializable {
    private transient ConfigurationCallback callback;
    private transient ComponentCallbacks watcher;

    public ConfigurationController(ConfigurationCallback callback) {
        this.callback = callback;
    }

    public void start() {
        // The watcher check keeps a second start from registering a second watcher.
        if (watcher == null && callback != null) {
            watcher = new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration configuration) {
                    notifyChanged();
                }

                @Override
                public void onLowMemory() {
                    // memory is not the ad's concern
                }
            };
            // stop must unregister this same watcher instance through the same application
            // context.
            callback.getContext().getApplicationContext().registerComponentCallbacks(watcher);
        }
    }

    public void stop() {
        if (watcher != null && callback != null) {
            callback.getContext().getApplicationContext().unregisterComponentCallbacks(watcher);
        }
        // The watcher is cleared even when no callback was set, so the next start registers
        // afresh.
        watcher = null;
    }

    protected final void notifyChanged() {
        if (callback != null) {
            callback.onConfigurationChanged();
        }
    }

    /**
     * True while the activity is being recreated for a configuration change.
     */
    public boolean isChangingConfiguration(Context context) {
        return context instanceof Activity && ((Activity) context).isChangingConfigurations();
    }

    public void setCallback(ConfigurationCallback callback) {
        this.callback = callback;
    }
}
