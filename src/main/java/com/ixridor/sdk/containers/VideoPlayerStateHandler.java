package com.ixridor.sdk.containers;

import com.ixridor.sdk.controllers.PlayerState;
import com.ixridor.sdk.controllers.PlayerStateListener;
import com.ixridor.sdk.controllers.TrackingEvent;

/**
 * Once the player knows the video size the video is fitted; its first play is tracked.
 */
final class VideoPlayerStateHandler implements PlayerStateListener {
    private final VideoInnerContainer container;

    VideoPlayerStateHandler(VideoInnerContainer container) {
        this.container = container;
    }

    @Override
    public void onStateChanged(PlayerState state) {
        if (state == PlayerState.PREPARED) {
            container.updateLayoutSize();
        } else if (state == PlayerState.PLAYING && container.eventTracker != null) {
            container.eventTracker.track(TrackingEvent.START);
        }
    }
}
