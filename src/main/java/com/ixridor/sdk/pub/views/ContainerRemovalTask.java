/*
 * Finishes a closed banner: it destroys the container, sets the view GONE so it takes no layout
 * space, then tells the optional state listener.
 */
package com.ixridor.sdk.pub.views;

import com.ixridor.sdk.containers.SingleInnerContainer;

/**
 * Ends a closed banner: it is destroyed and the view goes away.
 */
final class ContainerRemovalTask implements Runnable {
    private final AdInline view;
    private final SingleInnerContainer container;

    ContainerRemovalTask(AdInline view, SingleInnerContainer container) {
        this.view = view;
        this.container = container;
    }

    @Override
    public void run() {
        container.destroy();
        view.setVisibility(AdInline.GONE);
        if (view.stateListener != null) {
            view.stateListener.onAdClosed(view);
        }
    }
}
