package com.ixridor.sdk.containers;

import com.ixridor.sdk.controllers.MraidAdSizeListener;

/**
 * An interstitial's page may take a smaller size inside its full-screen container.
 */
final class InterstitialAdSizeListener implements MraidAdSizeListener {
    private final InterstitialContainer container;

    InterstitialAdSizeListener(InterstitialContainer container) {
        this.container = container;
    }

    @Override
    public void onResizeRequested(int width, int height) {
        ((SingleInnerContainer) container.innerContainer).setWebViewSize(width, height);
        container.innerContainer.requestLayout();
    }
}
