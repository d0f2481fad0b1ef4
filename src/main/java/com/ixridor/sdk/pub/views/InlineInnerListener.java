/*
 * Drives a video container for the inline view: a prepared video starts playing at once and the
 * container is marked loaded, while an error, a close or a completed playback that should close
 * hide the container.
 */
package com.ixridor.sdk.pub.views;

import com.ixridor.sdk.containers.InnerListener;
import com.ixridor.sdk.containers.VideoInnerContainer;
import com.ixridor.sdk.network.entities.Dimen;

/**
 * The inline host of a video: it plays the video once prepared and hides it when it fails, is
 * closed or ends (if it should).
 */
final class InlineInnerListener implements InnerListener {
    private final AdInline view;

    InlineInnerListener(AdInline view) {
        this.view = view;
    }

    @Override
    public void onPrepared(VideoInnerContainer video) {
        video.preparePlayer();
        video.play();
        view.screenController.setContainerLoaded(true);
    }

    @Override
    public void onError(String message) {
        // The error listener is optional; the container is hidden whether or not one is set.
        if (view.listener != null) {
            view.listener.onError(view, message);
        }
        view.hideContainer(true);
    }

    @Override
    public void onPlaybackComplete(boolean closeOnComplete) {
        // With closeOnComplete false, the finished video stays on screen.
        if (closeOnComplete) {
            view.hideContainer(true);
        }
    }

    @Override
    public void onUpdateRequested(VideoInnerContainer video) {
        // Without a size controller the video gets no update; otherwise it gets the view's current
        // position and present width and height.
        if (view.sizeController != null) {
            video.setCurrentPosition(view.sizeController.getCurrentPosition());
            video.setSize(new Dimen(view.getWidth(), view.getHeight()));
        }
    }

    @Override
    public void onClose() {
        view.hideContainer(true);
    }
}
