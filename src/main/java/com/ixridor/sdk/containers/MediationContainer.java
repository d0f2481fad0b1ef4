/*
 * Forwards the lifecycle calls resume, pause and destroy to a mediated view that is held only as
 * an Object. Each call first runs the base container's handling, then invokes the view's public
 * no-argument method of the same name by reflection. Visibility updates are not processed here;
 * they are passed on to the loader listener when one is set.
 */
package com.ixridor.sdk.containers;

import com.ixridor.sdk.activities.controllers.InnerStateListener;
import com.ixridor.sdk.listeners.LoaderListener;

import java.lang.reflect.InvocationTargetException;

public class MediationContainer extends BaseInnerContainer {
    private Object innerView;
    private LoaderListener loaderListener;

    public void setInnerLoaderListener(LoaderListener loaderListener) {
        this.loaderListener = loaderListener;
    }

    public void setInnerStateListener(InnerStateListener innerStateListener) {
    }

    // The mediated view is driven by reflection.
    @Override
    public final void resume() {
        super.resume();
        try {
            // A missing method or a method that throws is swallowed; without a mediated view there
            // is nothing to call.
            if (this.innerView != null) {
                // getMethod also finds public methods the view's class inherits, and the empty
                // argument arrays select and call the zero-parameter overload.
                this.innerView.getClass().getMethod("resume", new Class[0]).invoke(this.innerView, new Object[0]);
            }
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException ignored) {
        }
    }

    @Override
    public final void pause() {
        super.pause();
        try {
            if (this.innerView != null) {
                this.innerView.getClass().getMethod("pause", new Class[0]).invoke(this.innerView, new Object[0]);
            }
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException ignored) {
        }
    }

    @Override
    protected final void init() {
    }

    @Override
    public final void updateVisibility(int... values) {
        // The passed values are ignored; only the request itself is reported.
        if (this.loaderListener != null) {
            this.loaderListener.onUpdateRequested(this);
        }
    }

    @Override
    public final void destroy() {
        super.destroy();
        // Child views are removed before the mediated view is told to destroy itself.
        removeAllViews();
        try {
            if (this.innerView != null) {
                this.innerView.getClass().getMethod("destroy", new Class[0]).invoke(this.innerView, new Object[0]);
            }
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException ignored) {
        }
    }

    protected MediationContainer() {
        super(null);
    }
}
