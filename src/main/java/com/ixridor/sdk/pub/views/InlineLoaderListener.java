/*
 * Answers a loading container's update request by copying the inline view's current position and
 * size into it, as InlineInnerListener does for a video.
 */
package com.ixridor.sdk.pub.views;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.listeners.LoaderListener;
import com.ixridor.sdk.network.entities.Dimen;

/**
 * Keeps a loading banner's position and size at the inline view's.
 */
final class InlineLoaderListener implements LoaderListener {
    private final AdInline view;

    InlineLoaderListener(AdInline view) {
        this.view = view;
    }

    @Override
    public void onUpdateRequested(BaseInnerContainer container) {
        // Without a size controller the request is ignored.
        if (view.sizeController != null) {
            container.setCurrentPosition(view.sizeController.getCurrentPosition());
            container.setSize(new Dimen(view.getWidth(), view.getHeight()));
        }
    }
}
