package com.ixridor.sdk.controllers;

/**
 * Told when the fullscreen control of a video is tapped.
 */
public interface DisplayListener {
    void onFullscreenToggle();
}
