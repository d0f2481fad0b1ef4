package com.ixridor.sdk.animators;

import android.view.View;

/**
 * Gives the interstitial the focus once its show has begun, so keys reach it.
 */
final class InterstitialShowTask implements Runnable {
    private final InterstitialAnimator animator;
    private final View view;

    InterstitialShowTask(InterstitialAnimator animator, View view) {
        this.animator = animator;
        this.view = view;
    }

    @Override
    public void run() {
        if (view.getParent() == animator) {
            view.requestFocus();
        }
    }
}
