package com.ixridor.sdk.web;

/**
 * Turns what a page and its host report into the container's events: content loaded, and ready
 * with the first state update (code 7).
 */
public class EventController {
    private EventHandler handler;
    private boolean ready;

    public EventController(EventHandler handler) {
        this.handler = handler;
    }

    /**
     * An empty page is no content.
     */
    void contentLoaded(String html) {
        if (handler != null && html != null && !html.trim().isEmpty()) {
            handler.onContentLoaded();
        }
    }

    public void updateVisibility(int... values) {
        for (int value : values) {
            if (value == MraidController.READY && !ready && handler != null) {
                ready = true;
                handler.onReady();
            }
        }
    }

    public void release() {
        handler = null;
    }
}
