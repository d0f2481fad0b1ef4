package com.ixridor.sdk.network.entities;

/**
 * The look of the video player.
 */
public enum AdMediaSkin {
    DEFAULT
}
