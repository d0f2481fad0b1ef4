/*
 * Passes an expanded ad's MRAID close request straight on to its ExpandContainer's onClose, and
 * keeps no state of its own.
 */
package com.ixridor.sdk.containers;

import com.ixridor.sdk.controllers.MraidStateListener;

/**
 * mraid.close() on an expanded ad closes the expand.
 */
final class ExpandStateListener implements MraidStateListener {
    private final ExpandContainer container;

    ExpandStateListener(ExpandContainer container) {
        this.container = container;
    }

    @Override
    public void onCloseRequested() {
        container.onClose();
    }
}
