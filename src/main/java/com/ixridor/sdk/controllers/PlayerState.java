package com.ixridor.sdk.controllers;

/**
 * The state of a media player.
 */
public enum PlayerState {
    PREPARING, PREPARED, PLAYING, PAUSED, COMPLETED
}
