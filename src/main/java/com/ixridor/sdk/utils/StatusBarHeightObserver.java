package com.ixridor.sdk.utils;

/**
 * Told the status bar height once the window has been laid out.
 */
public interface StatusBarHeightObserver {
    void onStatusBarHeight(int height);
}
