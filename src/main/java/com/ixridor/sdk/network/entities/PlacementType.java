package com.ixridor.sdk.network.entities;

/**
 * The MRAID placement of an ad: inside the page or over the whole screen.
 */
public enum PlacementType {
    INLINE, INTERSTITIAL
}
