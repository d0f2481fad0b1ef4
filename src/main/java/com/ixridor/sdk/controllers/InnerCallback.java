package com.ixridor.sdk.controllers;

import com.ixridor.sdk.loader.AdRequestParams;

/**
 * Gives the loading engine the request of the view it loads for.
 */
public interface InnerCallback {
    AdRequestParams getRequestParams();
}
