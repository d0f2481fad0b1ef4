package com.ixridor.sdk.containers;

import com.ixridor.sdk.controllers.VisibilityListener;

/**
 * Tells the inner container of a full-screen container how much of it is on screen.
 */
final class VisibilityListenerImpl implements VisibilityListener {
    private final ActivityContainer<?> container;

    VisibilityListenerImpl(ActivityContainer<?> container) {
        this.container = container;
    }

    @Override
    public void onViewableChanged(int percent, boolean visible) {
        container.innerContainer.setViewablePercentage(percent);
        container.innerContainer.setVisibleState(visible);
    }
}
