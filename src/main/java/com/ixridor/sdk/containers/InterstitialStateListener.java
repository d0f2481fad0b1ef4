/*
 * Forwards an interstitial's MRAID close request to InterstitialContainer.onClose, which does the
 * closing. The listener keeps no state of its own.
 */
package com.ixridor.sdk.containers;

import com.ixridor.sdk.controllers.MraidStateListener;

/**
 * mraid.close() on an interstitial closes it.
 */
final class InterstitialStateListener implements MraidStateListener {
    private final InterstitialContainer container;

    InterstitialStateListener(InterstitialContainer container) {
        this.container = container;
    }

    @Override
    public void onCloseRequested() {
        container.onClose();
    }
}
