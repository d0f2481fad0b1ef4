package com.ixridor.sdk.containers;

import com.ixridor.sdk.controllers.SettingsListener;

/**
 * Shows or hides the close button and the controls as the video's state asks.
 */
final class VideoSettingsHandler implements SettingsListener {
    private final VideoInnerContainer container;

    VideoSettingsHandler(VideoInnerContainer container) {
        this.container = container;
    }

    @Override
    public void onSettingsApplied(boolean closeVisible, boolean controlsVisible) {
        // the state is first set while the container is still being built
        if (container.closeButton != null) {
            container.closeButton.setVisible(closeVisible);
        }
        if (container.controls != null) {
            container.controls.setVisible(controlsVisible);
        }
    }
}
