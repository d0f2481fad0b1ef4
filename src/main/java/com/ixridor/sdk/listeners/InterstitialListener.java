package com.ixridor.sdk.listeners;

import com.ixridor.sdk.pub.views.AdInline;

/**
 * Told when an ad view could not get an ad.
 */
public interface InterstitialListener {
    void onError(AdInline view, String message);
}
