/*
 * Feeds a container's viewable percentage and visible state from a VisibilityTracker registered
 * with the screen controller found for the view. track releases any earlier tracker first, and
 * release unregisters it.
 */
package com.ixridor.sdk.controllers;

import android.view.View;

import com.ixridor.sdk.containers.BaseInnerContainer;

/**
 * Tells the container an inline view shows how much of it is on screen, through the view's
 * screen controller.
 */
public class ContainerTracker {
    private final View view;
    private VisibilityTracker tracker;

    public ContainerTracker(View view) {
        this.view = view;
    }

    public void track(final BaseInnerContainer container) {
        release();
        tracker = new VisibilityTracker(new VisibilityListener() {
            @Override
            public void onViewableChanged(int percent, boolean visible) {
                container.setViewablePercentage(percent);
                container.setVisibleState(visible);
            }
        });
        tracker.setEnabled(true);
        ScreenController screen = ScreenController.of(view);
        // When ScreenController.of returns null the tracker is still kept, so a later release
        // still unregisters it.
        if (screen != null) {
            screen.register(tracker);
        }
    }

    public void release() {
        if (tracker != null) {
            ScreenController.unregister(tracker);
        }
        tracker = null;
    }
}
