package com.ixridor.sdk.controllers;

/**
 * The ad called mraid.useCustomClose(): true when it draws its own close control.
 */
public interface StateCallback {
    void onUseCustomClose(boolean useCustomClose);
}
