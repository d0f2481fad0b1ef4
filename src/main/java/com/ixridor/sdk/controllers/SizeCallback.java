package com.ixridor.sdk.controllers;

import com.ixridor.sdk.network.entities.Dimen;

/**
 * Told the new size of the ad view.
 */
public interface SizeCallback {
    void onSizeChanged(Dimen size);
}
