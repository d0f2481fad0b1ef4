package com.ixridor.sdk.controllers;

/**
 * Told when the view showing an ad comes to the front or leaves it.
 */
public interface LifecycleCallback {
    void onStateChanged(LifecycleState state);
}
