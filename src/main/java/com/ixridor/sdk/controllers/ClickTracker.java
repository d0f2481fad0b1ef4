package com.ixridor.sdk.controllers;

/**
 * Where a tap on a video leads: the creative's address, else the video file itself.
 */
public class ClickTracker {
    private final ClickListener listener;
    private String clickUrl;
    private String mediaUrl;

    public ClickTracker(ClickListener listener) {
        this.listener = listener;
    }

    public void reset() {
        clickUrl = null;
        mediaUrl = null;
    }

    public void setTargets(String clickUrl, String mediaUrl) {
        this.clickUrl = clickUrl;
        this.mediaUrl = mediaUrl;
    }

    public void click() {
        String url = clickUrl != null ? clickUrl : mediaUrl;
        if (url != null) {
            listener.onClickThrough(url);
        }
    }
}
