package com.ixridor.sdk.controllers;

/**
 * Whether the view showing an ad is at the front.
 */
public enum LifecycleState {
    UNDEFINED, ON_PAUSE, ON_RESUME
}
