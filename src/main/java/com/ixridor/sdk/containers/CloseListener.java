package com.ixridor.sdk.containers;

/**
 * Told when the close button of a web container is tapped.
 */
public interface CloseListener {
    void onClose(SingleInnerContainer container);
}
