/*
 * Passes an interstitial's MRAID orientation request to its InterstitialContainer's
 * setOrientation. The int is not checked or mapped here, so it takes whatever range setOrientation
 * accepts.
 */
package com.ixridor.sdk.containers;

import com.ixridor.sdk.controllers.MraidPlacementListener;

/**
 * An interstitial may fix the orientation of its activity.
 */
final class InterstitialPlacementListener implements MraidPlacementListener {
    private final InterstitialContainer container;

    InterstitialPlacementListener(InterstitialContainer container) {
        this.container = container;
    }

    @Override
    public void onOrientationRequested(int orientation) {
        container.setOrientation(orientation);
    }
}
