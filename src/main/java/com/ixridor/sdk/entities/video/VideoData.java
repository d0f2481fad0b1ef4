package com.ixridor.sdk.entities.video;

/**
 * The media of a video ad, one file per width, where a tap on it leads and where its events are
 * counted.
 */
public class VideoData {
    private final String[] mediaUrls;
    private final int[] widths;
    private final String clickUrl;
    private final String trackingUrl;

    /**
     * mediaUrls[i] is the file that is widths[i] px wide.
     */
    public VideoData(String[] mediaUrls, int[] widths, String clickUrl, String trackingUrl) {
        this.mediaUrls = mediaUrls;
        this.widths = widths;
        this.clickUrl = clickUrl;
        this.trackingUrl = trackingUrl;
    }

    public int getMediaCount() {
        return mediaUrls.length;
    }

    public String getMediaUrl(int index) {
        return mediaUrls[index];
    }

    public int getWidth(int index) {
        return widths[index];
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }
}
