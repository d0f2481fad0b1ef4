/*
 * Shows a parked container through the view's animator and counts the impression only for banner
 * containers, not for video ones.
 */
package com.ixridor.sdk.pub.views;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;

/**
 * Moves a parked container into the animator, which shows it; a banner's impression is counted.
 */
final class ContainerShowTask implements Runnable {
    private final AdInline view;
    private final BaseInnerContainer container;

    ContainerShowTask(AdInline view, BaseInnerContainer container) {
        this.view = view;
        this.container = container;
    }

    @Override
    public void run() {
        // If the container was removed or moved elsewhere meanwhile, or the view was destroyed,
        // nothing is shown or counted.
        if (container.getParent() == view && !view.isDestroyedFlag()) {
            view.showContainer(container, true);
            if (container instanceof SingleInnerContainer) {
                view.trackImpression((SingleInnerContainer) container);
            }
        }
    }
}
