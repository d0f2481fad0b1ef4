package com.ixridor.sdk.containers;

import com.ixridor.sdk.network.logging.AdLog;
import com.ixridor.sdk.requests.ImpressionRequest;

/**
 * An impression the server did not count is logged; the container keeps its address.
 */
final class ImpressionErrorListener implements ImpressionRequest.ErrorListener {
    private final BaseCoreContainer host;

    ImpressionErrorListener(BaseCoreContainer host) {
        this.host = host;
    }

    @Override
    public void onError(String message) {
        AdLog.warn("Impression of " + host.getUniqueId() + " failed: " + message);
    }
}
