package com.ixridor.sdk.utils;

import com.ixridor.sdk.core.ContainerStore;
import com.ixridor.sdk.core.SdkComponent;
import com.ixridor.sdk.core.SdkProvider;

/**
 * The application as the SDK's views and containers reach it through getApplicationContext(): the
 * one application interface of the SDK.
 */
public interface AdApplication extends SdkProvider {

    /**
     * Holds the containers that move between an inline view and the full-screen ad activity.
     */
    ContainerStore getContainerStore();

    /**
     * Makes the containers the full-screen ad activity shows.
     */
    SdkComponent getComponent();
}
