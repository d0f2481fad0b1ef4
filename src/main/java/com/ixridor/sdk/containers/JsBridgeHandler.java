package com.ixridor.sdk.containers;

import com.ixridor.sdk.web.BridgeHost;

/**
 * Runs the page's calls on the container's thread, unless the container is destroyed by then.
 */
final class JsBridgeHandler implements BridgeHost {
    private final SingleInnerContainer container;

    JsBridgeHandler(SingleInnerContainer container) {
        this.container = container;
    }

    @Override
    public void runOnUiThread(final Runnable task) {
        container.post(new Runnable() {
            @Override
            public void run() {
                if (!container.isDestroyed()) {
                    task.run();
                }
            }
        });
    }
}
