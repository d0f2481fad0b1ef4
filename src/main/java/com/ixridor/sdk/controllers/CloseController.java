package com.ixridor.sdk.controllers;

import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.listeners.LoaderListener;

import java.io.Serializable;

/**
 * A close of an inline ad by the user: while it is active, the shown container is removed at the
 * next layout pass.
 */
public class CloseController implements Serializable {
    private transient CloseButtonCallback callback;
    private boolean active;
    private boolean pendingRemoval;

    public CloseController(CloseButtonCallback callback) {
        this.callback = callback;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Ending the close also drops a removal still pending.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            pendingRemoval = false;
        }
    }

    public boolean isPendingRemoval() {
        return pendingRemoval;
    }

    public void close() {
        active = true;
        pendingRemoval = true;
        if (callback != null) {
            callback.onCloseRequested();
        }
    }

    /**
     * A container that comes back from an expand while a close is under way is wired again and
     * closed like the one it replaces.
     */
    public void restoreContainer(SingleInnerContainer container, LoaderListener loaderListener) {
        container.setLoaderListener(loaderListener);
        close();
    }

    public void setCallback(CloseButtonCallback callback) {
        this.callback = callback;
    }
}
