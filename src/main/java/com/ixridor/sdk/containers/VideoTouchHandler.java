/*
 * Forwards a finger lift on the video to the container's click tracker, and then to the view's own
 * click handling.
 */
package com.ixridor.sdk.containers;

import android.view.MotionEvent;
import android.view.View;

/**
 * A tap on an ad player's video is a click-through.
 */
final class VideoTouchHandler implements View.OnTouchListener {
    private final VideoInnerContainer container;

    VideoTouchHandler(VideoInnerContainer container) {
        this.container = container;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && container.clickTracker != null) {
            container.clickTracker.click();
            view.performClick();
        }
        // Touches are consumed only while a click tracker exists; without one they are passed on
        // to the view's other handlers.
        return container.clickTracker != null;
    }
}
