package com.ixridor.sdk.containers;

import com.ixridor.sdk.web.EventHandler;
import com.ixridor.sdk.web.MraidController;

/**
 * Once the page has content the container tells it everything; once the ad is ready, changes of
 * visibility are sent to it.
 */
final class WebEventHandler implements EventHandler {
    private final SingleInnerContainer container;

    WebEventHandler(SingleInnerContainer container) {
        this.container = container;
    }

    @Override
    public void onContentLoaded() {
        if (container.webView != null) {
            container.webView.setContentLoaded(true);
            container.updateVisibility(MraidController.CURRENT_POSITION, MraidController.DEFAULT_POSITION,
                    MraidController.MAX_SIZE, MraidController.SCREEN_SIZE, MraidController.READY);
        }
    }

    @Override
    public void onReady() {
        SingleInnerContainer.setMraidReady(container, true);
    }
}
