package com.ixridor.sdk.controllers;

/**
 * A full-screen ad called mraid.resize().
 */
public interface MraidAdSizeListener {
    void onResizeRequested(int width, int height);
}
