/*
 * Keeps whether an ad's view is at the front and tells its callback only on a real change. destroy
 * drops the callback and resets to UNDEFINED without telling anyone, so a later resume or pause is
 * reported again.
 */
package com.ixridor.sdk.controllers;

import java.io.Serializable;

/**
 * Whether the view showing an ad is at the front; its callback hears each change.
 */
public class LifecycleController implements Serializable {
    /**
     * Transient, so a deserialized controller has no callback until setCallback is called;
     * setState still records states meanwhile.
     */
    private transient LifecycleCallback callback;
    private LifecycleState state = LifecycleState.UNDEFINED;

    public LifecycleController(LifecycleCallback callback) {
        this.callback = callback;
    }

    public void resume() {
        setState(LifecycleState.ON_RESUME);
    }

    public void pause() {
        setState(LifecycleState.ON_PAUSE);
    }

    public void destroy() {
        callback = null;
        state = LifecycleState.UNDEFINED;
    }

    public void setState(LifecycleState state) {
        if (state != this.state) {
            this.state = state;
            if (callback != null) {
                callback.onStateChanged(state);
            }
        }
    }

    public void setCallback(LifecycleCallback callback) {
        this.callback = callback;
    }
}
