package com.ixridor.sdk.controllers;

/**
 * The ad called mraid.close().
 */
public interface MraidStateListener {
    void onCloseRequested();
}
