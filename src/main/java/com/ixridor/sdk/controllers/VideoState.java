package com.ixridor.sdk.controllers;

/**
 * The state of a video ad.
 */
public enum VideoState {
    NO_VIDEO, PREPARING, PAUSED, PLAYING, PLAYBACK_COMPLETE
}
