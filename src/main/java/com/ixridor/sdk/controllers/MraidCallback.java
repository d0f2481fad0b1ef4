package com.ixridor.sdk.controllers;

/**
 * An inline ad asked to grow: mraid.expand(url) (url null: the same content) or mraid.resize().
 */
public interface MraidCallback {
    void onExpandRequested(String url);

    void onResizeRequested(int width, int height);
}
