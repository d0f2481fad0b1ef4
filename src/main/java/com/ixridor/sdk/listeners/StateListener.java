package com.ixridor.sdk.listeners;

import com.ixridor.sdk.pub.views.AdInline;

/**
 * Told when an ad view shows a new ad and when it drops its ad.
 */
public interface StateListener {
    void onAdShown(AdInline view);

    void onAdClosed(AdInline view);
}
