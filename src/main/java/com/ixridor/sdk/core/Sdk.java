package com.ixridor.sdk.core;

/**
 * The one ad SDK instance of the process, handed out by the application through SdkProvider.
 */
public final class Sdk {

    private static Sdk instance;

    private final ContainerStore containerStore = new ContainerStore();

    private Sdk() {
    }

    public static synchronized Sdk getInstance() {
        if (instance == null) {
            instance = new Sdk();
        }
        return instance;
    }

    public ContainerStore getContainerStore() {
        return containerStore;
    }
}
