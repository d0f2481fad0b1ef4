package com.ixridor.sdk.containers;

import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.listeners.LoaderListener;
import com.ixridor.sdk.network.entities.Dimen;

/**
 * Keeps a loading inner container's position and size at its laid-out place in the full-screen
 * container; before its first layout the container keeps what it was given.
 */
final class LoaderListenerImpl implements LoaderListener {
    private final ActivityContainer<?> container;

    LoaderListenerImpl(ActivityContainer<?> container) {
        this.container = container;
    }

    @Override
    public void onUpdateRequested(BaseInnerContainer inner) {
        if (inner.getWidth() > 0 && !container.isClosed()) {
            inner.setCurrentPosition(new Point(inner.getLeft(), inner.getTop()));
            inner.setSize(new Dimen(inner.getWidth(), inner.getHeight()));
        }
    }
}
