/*
 * Turns each tracking event into a GET request to the creative's tracking address, with the
 * event's lowercase name added as the event query parameter.
 */
package com.ixridor.sdk.containers;

import com.ixridor.sdk.controllers.TrackingEvent;
import com.ixridor.sdk.controllers.TrackingListener;
import com.ixridor.sdk.network.http.HttpMethod;
import com.ixridor.sdk.requests.ImpressionRequest;

/**
 * Sends a video event to the tracking address of the video's creative.
 */
final class VideoTrackingHandler implements TrackingListener {
    private final VideoInnerContainer container;

    VideoTrackingHandler(VideoInnerContainer container) {
        this.container = container;
    }

    @Override
    public void onTrack(TrackingEvent event) {
        // Nothing is sent when there is no media source, or when its creative has no tracking
        // address.
        if (container.mediaSource != null && container.mediaSource.getCreative().getTrackingUrl() != null) {
            new ImpressionRequest(HttpMethod.GET, container.mediaSource.getCreative().getTrackingUrl()
                    + "?event=" + event.name().toLowerCase()).execute();
        }
    }
}
