package com.ixridor.sdk.core;

/**
 * Implemented by the application that hosts the SDK.
 */
public interface SdkProvider {
    Sdk getSdk();
}
