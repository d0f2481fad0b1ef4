package com.ixridor.sdk.controllers;

/**
 * The ad asked for an orientation (ActivityInfo.SCREEN_ORIENTATION_*) through
 * mraid.setOrientationProperties().
 */
public interface MraidPlacementListener {
    void onOrientationRequested(int orientation);
}
