package com.ixridor.sdk.controllers;

/**
 * Told when a video has played to its end (or stopped on an error).
 */
public interface PlaybackListener {
    void onCompletion();
}
