/*
 * Builds a fresh AdRequestParams on every call, from the view's AdSettings plus the keywords and
 * key-values held by its connection controller.
 */
package com.ixridor.sdk.pub.views;

import com.ixridor.sdk.controllers.AdSettings;
import com.ixridor.sdk.controllers.InnerCallback;
import com.ixridor.sdk.loader.AdRequestParams;
import com.ixridor.sdk.utils.AdSize;

/**
 * Builds the view's ad request from its settings, keywords and key-values. Without a size set,
 * the first supported size is asked for when additional dimensions are enabled.
 */
final class InlineInnerCallback implements InnerCallback {
    private final AdInline view;

    InlineInnerCallback(AdInline view) {
        this.view = view;
    }

    @Override
    public AdRequestParams getRequestParams() {
        AdSettings settings = view.adSettings;
        AdRequestParams params = new AdRequestParams();
        params.masterTagId = settings.getMasterTagId();
        params.fallbackMasterTagId = settings.getFallbackMasterTagId();
        params.adTag = settings.getAdTag();
        params.debugMode = settings.isDebugMode();
        params.price = settings.getPrice();
        params.customData = settings.getCustomData();
        AdSize size = settings.getAdSize();
        // The fallback needs no size set, additional dimensions on and a non-empty list; supported
        // sizes {320x50, 300x250} give 320x50.
        if (size == null && settings.isEnabledAdditionalDimensions() && settings.getSupportedSizes() != null
                && settings.getSupportedSizes().length > 0) {
            size = settings.getSupportedSizes()[0];
        }
        // With no size at all, width and height stay 0, and a width of 0 asks for the parent's
        // width.
        if (size != null) {
            params.width = size.getWidth();
            params.height = size.getHeight();
        }
        params.keywords = view.connectionController.getKeywords();
        params.keyValues = view.connectionController.getKeyValues();
        return params;
    }
}
