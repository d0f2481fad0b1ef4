/*
 * Reacts to the animator's show and hide transitions, destroying a container that leaves the
 * screen and then telling the optional state listener.
 */
package com.ixridor.sdk.pub.views;

import android.view.View;

import com.ixridor.sdk.animators.AnimatorListener;
import com.ixridor.sdk.containers.BaseInnerContainer;

/**
 * A banner that another replaces, or that is hidden, is destroyed; the state listener hears of
 * both.
 */
final class InlineAnimatorListener implements AnimatorListener {
    private final AdInline view;

    InlineAnimatorListener(AdInline view) {
        this.view = view;
    }

    @Override
    public void onShow(View shown, View previous) {
        // Skipped when the animator shows the same view again, so the container now on screen is
        // never destroyed.
        if (previous instanceof BaseInnerContainer && previous != shown) {
            ((BaseInnerContainer) previous).destroy();
        }
        if (view.stateListener != null) {
            view.stateListener.onAdShown(view);
        }
    }

    @Override
    public void onHide(View hidden) {
        // A hidden view that is not a BaseInnerContainer is left alone, but the listener still
        // hears of the close.
        if (hidden instanceof BaseInnerContainer) {
            ((BaseInnerContainer) hidden).destroy();
        }
        if (view.stateListener != null) {
            view.stateListener.onAdClosed(view);
        }
    }
}
