package com.ixridor.sdk.containers;

import android.app.Activity;
import android.view.View;

import com.ixridor.sdk.animators.AnimatorListener;

/**
 * Tells the full-screen video its place when it is shown; once it is hidden it is taken out and
 * its activity ends.
 */
final class VideoAnimatorHandler implements AnimatorListener {
    private final VideoActivityContainer container;

    VideoAnimatorHandler(VideoActivityContainer container) {
        this.container = container;
    }

    @Override
    public void onShow(View shown, View previous) {
        container.prepareInnerContainer(container.innerContainer);
    }

    @Override
    public void onHide(View hidden) {
        container.removeInnerView();
        if (container.getContext() instanceof Activity) {
            ((Activity) container.getContext()).finish();
        }
    }
}
