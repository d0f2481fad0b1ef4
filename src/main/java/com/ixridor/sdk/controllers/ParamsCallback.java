package com.ixridor.sdk.controllers;

import com.ixridor.sdk.entities.Point;

/**
 * Told the new on-screen position of the ad view.
 */
public interface ParamsCallback {
    void onPositionChanged(Point position);
}
