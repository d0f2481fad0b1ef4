package com.ixridor.sdk.core;

import android.content.Context;

import com.ixridor.sdk.containers.SingleInnerContainer;

/**
 * Makes the web containers the ad activity shows.
 */
public class SdkComponent {
    private final Context context;
    private final ContainerStore store;

    public SdkComponent(Context context, ContainerStore store) {
        this.context = context;
        this.store = store;
    }

    /**
     * The container an inline view parked for a one-part expand, else a new one for a second
     * part or an interstitial. It stays parked while the activity shows it, so whoever resumes
     * after the activity finds it in the store.
     */
    public SingleInnerContainer newSingleInnerContainer() {
        SingleInnerContainer container = store.getContainer() instanceof SingleInnerContainer
                ? (SingleInnerContainer) store.getContainer()
                : new SingleInnerContainer(context, null, null);
        store.setContainer(container);
        return container;
    }
}
