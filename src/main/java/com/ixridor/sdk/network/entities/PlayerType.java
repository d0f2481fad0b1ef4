package com.ixridor.sdk.network.entities;

/**
 * The player a video container drives; the ad player tracks clicks and events.
 */
public enum PlayerType {
    AD_PLAYER
}
