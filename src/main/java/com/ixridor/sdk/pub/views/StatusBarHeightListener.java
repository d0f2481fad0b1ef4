package com.ixridor.sdk.pub.views;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.StatusBarHeightObserver;

/**
 * Takes the measured status bar height: the view's position is counted below the bar.
 */
final class StatusBarHeightListener implements StatusBarHeightObserver {
    private final AdInline view;

    StatusBarHeightListener(AdInline view) {
        this.view = view;
    }

    @Override
    public void onStatusBarHeight(int height) {
        view.statusBarHeight = height;
        if (view.sizeController != null) {
            view.sizeController.setOffset(new Dimen(0, view.statusBarVisible ? height : 0));
        }
    }
}
