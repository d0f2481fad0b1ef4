/*
 * Runnable that does nothing once the view is destroyed. Otherwise it builds a video container
 * tied to the view's inner listener and fullscreen controller, and gives it the view's video
 * settings. It then starts preparing the served video's data and adds the container to the view
 * without waiting for preparation to finish.
 */
package com.ixridor.sdk.pub.views;

import com.ixridor.sdk.containers.VideoInnerContainer;
import com.ixridor.sdk.entities.video.VideoAd;
import com.ixridor.sdk.network.entities.ControlsMode;
import com.ixridor.sdk.network.entities.PlayerType;

/**
 * Puts a served video into a video container of the view; it is shown while its media prepares.
 */
final class VideoResultTask implements Runnable {
    private final AdInline view;
    /**
     * Must be a VideoAd, since run casts it before reading its data.
     */
    private final Object result;

    VideoResultTask(AdInline view, Object result) {
        this.view = view;
        this.result = result;
    }

    @Override
    public void run() {
        if (view.isDestroyedFlag()) {
            return;
        }
        VideoInnerContainer video = new VideoInnerContainer(view.getContext(), view.innerListener, view,
                ControlsMode.DEFAULT, PlayerType.AD_PLAYER, false);
        video.setFullscreenController(view.fullscreenController);
        video.setVideoSettings(view.getVideoSettings());
        video.prepareMedia(view.getVideoSettings(), ((VideoAd) result).getData());
        view.addInnerContainerView(video);
    }
}
