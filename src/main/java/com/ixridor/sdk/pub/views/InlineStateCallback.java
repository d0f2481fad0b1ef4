package com.ixridor.sdk.pub.views;

import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.controllers.StateCallback;

/**
 * An ad that draws its own close control does not get the SDK's close button, and the other way
 * round.
 */
final class InlineStateCallback implements StateCallback {
    private final AdInline view;

    InlineStateCallback(AdInline view) {
        this.view = view;
    }

    @Override
    public void onUseCustomClose(boolean useCustomClose) {
        view.setShowCloseButton(!useCustomClose);
        SingleInnerContainer shown = view.getSingleInnerContainer();
        if (shown != null && useCustomClose) {
            shown.removeCloseButton();
        } else if (shown != null) {
            view.applyCloseButton(shown);
        }
    }
}
