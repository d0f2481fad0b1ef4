package com.ixridor.sdk.containers;

import com.ixridor.sdk.controllers.MraidViewableListener;

/**
 * While the player shows the interstitial's video, the interstitial is not on screen.
 */
final class InterstitialViewableListener implements MraidViewableListener {
    private final InterstitialContainer container;

    InterstitialViewableListener(InterstitialContainer container) {
        this.container = container;
    }

    @Override
    public void onPlayVideoRequested(String url) {
        container.innerContainer.setViewablePercentage(0);
        container.innerContainer.setVisibleState(false);
    }
}
