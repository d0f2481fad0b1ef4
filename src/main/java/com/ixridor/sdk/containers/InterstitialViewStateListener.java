/*
 * Gives the InterstitialContainer itself as the view whenever one is asked for, so the full-screen
 * container, not its inner container, stands for the interstitial.
 */
package com.ixridor.sdk.containers;

import android.view.View;

import com.ixridor.sdk.controllers.ViewStateListener;

/**
 * The view an interstitial is shown in.
 */
final class InterstitialViewStateListener implements ViewStateListener {
    private final InterstitialContainer container;

    InterstitialViewStateListener(InterstitialContainer container) {
        this.container = container;
    }

    @Override
    public View getView() {
        return container;
    }
}
