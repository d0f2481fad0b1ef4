package com.ixridor.sdk.pub.views;

import com.ixridor.sdk.controllers.CloseButtonCallback;

/**
 * A close takes effect at the view's next layout pass.
 */
final class InlineCloseButtonCallback implements CloseButtonCallback {
    private final AdInline view;

    InlineCloseButtonCallback(AdInline view) {
        this.view = view;
    }

    @Override
    public void onCloseRequested() {
        view.requestLayout();
    }
}
