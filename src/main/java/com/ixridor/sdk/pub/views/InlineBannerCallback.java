package com.ixridor.sdk.pub.views;

import com.ixridor.sdk.controllers.BannerCallback;

/**
 * Hands the ad server's answer to the view.
 */
final class InlineBannerCallback implements BannerCallback {
    private final AdInline view;

    InlineBannerCallback(AdInline view) {
        this.view = view;
    }

    @Override
    public void onResult(Object result) {
        view.onAdResult(result);
    }
}
