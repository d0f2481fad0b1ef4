package com.ixridor.sdk.containers;

import android.view.View;

import com.ixridor.sdk.animators.AnimatorListener;

/**
 * Tells the expanded ad its place when it is shown, and takes it out when it is hidden.
 */
final class ExpandAnimatorListener implements AnimatorListener {
    private final ExpandContainer container;

    ExpandAnimatorListener(ExpandContainer container) {
        this.container = container;
    }

    @Override
    public void onShow(View shown, View previous) {
        container.prepareInnerContainer(container.innerContainer);
    }

    @Override
    public void onHide(View hidden) {
        container.hideInnerContainer();
    }
}
