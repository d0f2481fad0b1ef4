/*
 * Routes a banner container's close-button press to the view's close controller, the same path
 * mraid.close() takes; the container argument is not used.
 */
package com.ixridor.sdk.pub.views;

import com.ixridor.sdk.containers.CloseListener;
import com.ixridor.sdk.containers.SingleInnerContainer;

/**
 * The close button of a banner closes it.
 */
final class CloseButtonListener implements CloseListener {
    private final AdInline view;

    CloseButtonListener(AdInline view) {
        this.view = view;
    }

    @Override
    public void onClose(SingleInnerContainer container) {
        view.closeController.close();
    }
}
