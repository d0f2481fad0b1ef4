/*
 * Runs when an impression request succeeds. It clears the inner container's impression address and
 * logs the host's unique id.
 */
package com.ixridor.sdk.containers;

import com.ixridor.sdk.network.logging.AdLog;
import com.ixridor.sdk.requests.ImpressionRequest;

/**
 * An impression is counted once: the container forgets its address.
 */
final class ImpressionSuccessListener implements ImpressionRequest.SuccessListener {
    private final BaseCoreContainer host;
    private final SingleInnerContainer container;

    ImpressionSuccessListener(BaseCoreContainer host, SingleInnerContainer container) {
        this.host = host;
        this.container = container;
    }

    @Override
    public void onSuccess() {
        // Only the inner container holds the address; the host is used just for its id in the log.
        container.setImpressionUrl(null);
        AdLog.debug("Impression counted for " + host.getUniqueId());
    }
}
