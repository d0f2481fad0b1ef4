package com.ixridor.sdk.core;

import com.ixridor.sdk.containers.BaseInnerContainer;

/**
 * Parks the container an expand or a full-screen video takes out of an inline view, so the
 * ad activity can show it and the inline view can take it back.
 */
public class ContainerStore {
    private BaseInnerContainer container;
    private BaseInnerContainer videoContainer;

    public BaseInnerContainer getContainer() {
        return container;
    }

    public void setContainer(BaseInnerContainer container) {
        this.container = container;
    }

    public BaseInnerContainer getVideoContainer() {
        return videoContainer;
    }

    public void setVideoContainer(BaseInnerContainer videoContainer) {
        this.videoContainer = videoContainer;
    }
}
