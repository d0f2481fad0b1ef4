package com.ixridor.sdk.controllers;

import android.content.Context;

import com.ixridor.sdk.containers.BaseInnerContainer;

import java.io.Serializable;

/**
 * The container an inline view shows. The view itself is not saved: after a restore in another
 * activity the holder is empty and the ad is loaded again.
 */
public class ContainerHolder implements Serializable {
    private transient BaseInnerContainer container;

    /**
     * The held container if it was made for this context, else null.
     */
    public BaseInnerContainer getContainer(Context context) {
        return container != null && container.getContext() == context ? container : null;
    }

    public void setContainer(BaseInnerContainer container) {
        this.container = container;
    }
}
