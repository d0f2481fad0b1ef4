package com.ixridor.sdk.controllers;

/**
 * Told each state a player goes through.
 */
public interface PlayerStateListener {
    void onStateChanged(PlayerState state);
}
