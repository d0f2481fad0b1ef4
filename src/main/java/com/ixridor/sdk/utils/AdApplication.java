package com.ixridor.sdk.utils;

import com.ixridor.sdk.core.SdkProvider;

/**
 * The application as the SDK's views and containers reach it through getApplicationContext(): the
 * one application interface of the SDK.
 */
public interface AdApplication extends SdkProvider {
}
