package com.ixridor.sdk.listeners;

import com.ixridor.sdk.containers.BaseInnerContainer;

/**
 * The host of a container whose content is still loading; it keeps the container's position and
 * size current until the content can be told them.
 */
public interface LoaderListener {
    void onUpdateRequested(BaseInnerContainer container);
}
