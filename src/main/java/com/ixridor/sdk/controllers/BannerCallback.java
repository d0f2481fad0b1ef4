package com.ixridor.sdk.controllers;

/**
 * Gets what the ad server answered: a BannerResponse, a VideoAd or an AdError.
 */
public interface BannerCallback {
    void onResult(Object result);
}
