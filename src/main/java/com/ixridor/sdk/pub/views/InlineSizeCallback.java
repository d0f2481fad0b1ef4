/*
 * Forwards a new ad size to the container the inline view currently shows and has that container
 * recompute its position; with no container shown, the size is dropped.
 */
package com.ixridor.sdk.pub.views;

import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.controllers.SizeCallback;
import com.ixridor.sdk.network.entities.Dimen;

/**
 * Tells the shown banner the view's new size.
 */
final class InlineSizeCallback implements SizeCallback {
    private final AdInline view;

    InlineSizeCallback(AdInline view) {
        this.view = view;
    }

    @Override
    public void onSizeChanged(Dimen size) {
        SingleInnerContainer shown = view.getSingleInnerContainer();
        if (shown != null) {
            shown.setSize(size);
            shown.refreshPosition();
        }
    }
}
