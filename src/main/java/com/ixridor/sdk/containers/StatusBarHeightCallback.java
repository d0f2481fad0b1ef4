package com.ixridor.sdk.containers;

import com.ixridor.sdk.utils.StatusBarHeightObserver;

/**
 * Takes the measured status bar height; the maximum size is worked out again with it.
 */
final class StatusBarHeightCallback implements StatusBarHeightObserver {
    private final BaseCoreContainer container;

    StatusBarHeightCallback(BaseCoreContainer container) {
        this.container = container;
    }

    @Override
    public void onStatusBarHeight(int height) {
        container.statusBarHeight = height;
        container.maxSize = null;
    }
}
