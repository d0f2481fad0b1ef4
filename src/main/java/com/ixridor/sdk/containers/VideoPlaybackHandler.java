package com.ixridor.sdk.containers;

import com.ixridor.sdk.controllers.PlaybackListener;
import com.ixridor.sdk.controllers.TrackingEvent;

/**
 * At the end of the video the completion is tracked; the factory has no second player for the
 * same preparation, so preparing again ends the playback.
 */
final class VideoPlaybackHandler implements PlaybackListener {
    private final VideoInnerContainer container;

    VideoPlaybackHandler(VideoInnerContainer container) {
        this.container = container;
    }

    @Override
    public void onCompletion() {
        if (container.eventTracker != null) {
            container.eventTracker.track(TrackingEvent.COMPLETE);
        }
        container.preparePlayer();
    }
}
