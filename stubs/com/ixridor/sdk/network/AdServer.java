package com.ixridor.sdk.network;

import com.ixridor.sdk.loader.AdRequestParams;
import com.ixridor.sdk.network.entities.AdDimensions;
import com.ixridor.sdk.network.entities.BannerResponse;
import com.ixridor.sdk.network.errors.AdError;
import com.ixridor.sdk.network.http.HttpMethod;

/**
 * Stand-in for the ad network's server (ad requests and impression tracking), which cannot be
 * reached here. It answers in the process, never over the network: a plain HTML banner built from
 * the request, of the requested size (320x50 dp when the request names none).
 */
public final class AdServer {
    static final String BASE = "https://ads.ixridor.example/";

    private AdServer() {
    }

    /**
     * A BannerResponse for a placement (master tag, else the fallback tag), an AdError without one.
     */
    public static Object answer(AdRequestParams request) {
        int tag = request.masterTagId > 0 ? request.masterTagId : request.fallbackMasterTagId;
        if (tag <= 0) {
            return new AdError(AdError.Type.NO_AD, "No ad for master tag " + request.masterTagId);
        }
        int width = request.width > 0 ? request.width : 320;
        int height = request.height > 0 ? request.height : 50;
        String label = request.keywords != null && !request.keywords.isEmpty()
                ? request.keywords.get(0) : (request.debugMode ? "Test ad " : "Ad ") + tag;
        String html = "<a href=\"" + BASE + "click?tag=" + tag + "\" style=\"display:block;width:" + width
                + "px;height:" + height + "px;line-height:" + height + "px;background:#1565C0;color:#fff;"
                + "text-align:center;font:16px sans-serif;text-decoration:none\">" + label + "</a>";
        return new BannerResponse(html, new BannerResponse.AdInfo(new AdDimensions(width, height),
                BASE + "impression?tag=" + tag));
    }

    /**
     * Counts a tracking request; true when the server knows the address.
     */
    public static boolean track(HttpMethod method, String url) {
        return method == HttpMethod.GET && url.startsWith(BASE);
    }
}
