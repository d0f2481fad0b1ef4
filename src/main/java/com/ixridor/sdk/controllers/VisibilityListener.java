package com.ixridor.sdk.controllers;

/**
 * Told how much of a tracked view is on screen, in percent, and whether that passes the threshold.
 */
public interface VisibilityListener {
    void onViewableChanged(int percent, boolean visible);
}
