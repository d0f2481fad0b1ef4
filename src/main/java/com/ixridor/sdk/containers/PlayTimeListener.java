package com.ixridor.sdk.containers;

/**
 * Told when the user taps through an ad, with the address the tap opened (null if unknown).
 */
public interface PlayTimeListener {
    void onAdClicked(String url);
}
