/*
 * Answers any request for the ad's view with the ExpandContainer it was built for, so the expanded
 * container itself stands for the ad.
 */
package com.ixridor.sdk.containers;

import android.view.View;

import com.ixridor.sdk.controllers.ViewStateListener;

/**
 * The view an expanded ad is shown in.
 */
final class ExpandViewStateListener implements ViewStateListener {
    private final ExpandContainer container;

    ExpandViewStateListener(ExpandContainer container) {
        this.container = container;
    }

    @Override
    public View getView() {
        return container;
    }
}
