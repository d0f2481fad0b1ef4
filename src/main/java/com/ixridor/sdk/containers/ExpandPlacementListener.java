package com.ixridor.sdk.containers;

import com.ixridor.sdk.controllers.MraidPlacementListener;

/**
 * An expanded ad may fix the orientation of its activity.
 */
final class ExpandPlacementListener implements MraidPlacementListener {
    private final ExpandContainer container;

    ExpandPlacementListener(ExpandContainer container) {
        this.container = container;
    }

    @Override
    public void onOrientationRequested(int orientation) {
        container.setOrientation(orientation);
    }
}
