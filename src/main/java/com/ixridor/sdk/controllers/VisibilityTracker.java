package com.ixridor.sdk.controllers;

import android.graphics.Rect;
import android.view.View;

/**
 * Measures how much of a view is on screen and tells its listener each change; the view counts as
 * visible from the threshold percentage up.
 */
public class VisibilityTracker {
    private final VisibilityListener listener;
    private boolean enabled;
    private float threshold = 50.0F;
    private int percent = -1;

    public VisibilityTracker(VisibilityListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    /**
     * showing false (screen off, view paused) counts as 0 %.
     */
    void update(View view, boolean showing) {
        if (!enabled) {
            return;
        }
        int visible = 0;
        Rect rect = new Rect();
        if (showing && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(rect)) {
            visible = rect.width() * rect.height() * 100 / (view.getWidth() * view.getHeight());
        }
        if (visible != percent) {
            percent = visible;
            listener.onViewableChanged(visible, visible >= threshold);
        }
    }
}
