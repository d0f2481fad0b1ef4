package com.ixridor.sdk.pager;

/**
 * A pager that hands its touches to an interstitial controller.
 */
public interface InterstitialPagerHost {
    void setInterstitialController(InterstitialController controller);
}
