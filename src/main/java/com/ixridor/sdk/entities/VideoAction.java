package com.ixridor.sdk.entities;

/**
 * What the video controls ask the player to do.
 */
public enum VideoAction {
    PLAY, PAUSE, MUTE, UNMUTE
}
