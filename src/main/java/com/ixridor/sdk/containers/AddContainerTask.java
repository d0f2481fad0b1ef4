package com.ixridor.sdk.containers;

/**
 * Moves the inner container of a full-screen container from below the screen into its place and
 * shows it.
 */
final class AddContainerTask implements Runnable {
    private final ActivityContainer container;
    private final BaseInnerContainer inner;

    AddContainerTask(ActivityContainer container, BaseInnerContainer inner) {
        this.container = container;
        this.inner = inner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        if (!container.isDestroyedFlag()) {
            container.setupInnerContainer(inner);
            container.showContainer(inner, true);
        }
    }
}
