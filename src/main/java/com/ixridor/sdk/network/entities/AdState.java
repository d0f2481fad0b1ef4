package com.ixridor.sdk.network.entities;

/**
 * The MRAID state of an ad view. UNDEFINED means "no state forced".
 */
public enum AdState {
    UNDEFINED, DEFAULT, EXPANDED, HIDDEN
}
