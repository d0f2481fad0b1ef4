package com.ixridor.sdk.containers;

import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.network.logging.AdLog;

/**
 * The full-screen host of a video: it plays the video once prepared, fills the screen with it and
 * closes when the video ends (if it should), fails or is closed.
 */
final class VideoInnerHandler implements InnerListener {
    private final VideoActivityContainer container;

    VideoInnerHandler(VideoActivityContainer container) {
        this.container = container;
    }

    @Override
    public void onPrepared(VideoInnerContainer video) {
        video.preparePlayer();
        video.play();
    }

    @Override
    public void onError(String message) {
        AdLog.error(message);
        container.onClose();
    }

    @Override
    public void onPlaybackComplete(boolean closeOnComplete) {
        if (closeOnComplete) {
            container.onClose();
        }
    }

    @Override
    public void onUpdateRequested(VideoInnerContainer video) {
        video.setCurrentPosition(new Point(0, 0));
        video.setSize(container.getScreenSize());
    }

    @Override
    public void onClose() {
        container.onClose();
    }
}
