package com.ixridor.sdk.containers;

import android.app.Activity;
import android.view.View;

import com.ixridor.sdk.animators.AnimatorListener;

/**
 * Tells the interstitial its place when it is shown; once it is hidden it is taken out and its
 * activity ends.
 */
final class InterstitialAnimatorListener implements AnimatorListener {
    private final InterstitialContainer container;

    InterstitialAnimatorListener(InterstitialContainer container) {
        this.container = container;
    }

    @Override
    public void onShow(View shown, View previous) {
        container.prepareInnerContainer(container.innerContainer);
    }

    @Override
    public void onHide(View hidden) {
        container.hideInnerContainer();
        if (container.getContext() instanceof Activity) {
            ((Activity) container.getContext()).finish();
        }
    }
}
