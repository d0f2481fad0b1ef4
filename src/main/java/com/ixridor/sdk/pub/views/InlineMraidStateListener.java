package com.ixridor.sdk.pub.views;

import com.ixridor.sdk.controllers.MraidStateListener;

/**
 * mraid.close() on an inline banner closes it like its close button does.
 */
final class InlineMraidStateListener implements MraidStateListener {
    private final AdInline view;

    InlineMraidStateListener(AdInline view) {
        this.view = view;
    }

    @Override
    public void onCloseRequested() {
        view.closeController.close();
    }
}
