package com.ixridor.sdk.containers;

import com.ixridor.sdk.controllers.DisplayListener;

/**
 * The fullscreen control: an inline video goes full screen, a full-screen one closes back inline.
 */
final class VideoDisplayHandler implements DisplayListener {
    private final VideoInnerContainer container;

    VideoDisplayHandler(VideoInnerContainer container) {
        this.container = container;
    }

    @Override
    public void onFullscreenToggle() {
        if (container.fullscreenController == null) {
            return;
        }
        if (container.fullscreenController.isFullscreen()) {
            container.onClose();
        } else {
            container.fullscreenController.enterFullscreen(container);
        }
    }
}
