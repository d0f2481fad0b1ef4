package com.ixridor.sdk.network.entities;

/**
 * Which size the video controls take.
 */
public enum ControlsMode {
    DEFAULT
}
