package com.ixridor.sdk.controllers;

/**
 * Told when the user closed the ad.
 */
public interface CloseButtonCallback {
    void onCloseRequested();
}
