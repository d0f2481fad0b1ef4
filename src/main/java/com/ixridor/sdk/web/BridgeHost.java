package com.ixridor.sdk.web;

/**
 * Runs the calls a page makes through the bridge on the view's thread.
 */
public interface BridgeHost {
    void runOnUiThread(Runnable task);
}
