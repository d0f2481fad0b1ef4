package com.ixridor.sdk.entities.video;

/**
 * A video ad served for a request.
 */
public class VideoAd {
    private final VideoData data;

    public VideoAd(VideoData data) {
        this.data = data;
    }

    public VideoData getData() {
        return data;
    }
}
