package com.ixridor.sdk.network.entities;

/**
 * A banner served for a request: its HTML and what the server says about it.
 */
public class BannerResponse {
    private final String content;
    private final AdInfo adInfo;

    public BannerResponse(String content, AdInfo adInfo) {
        this.content = content;
        this.adInfo = adInfo;
    }

    public static String getContent(BannerResponse response) {
        return response.content;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * The served size and the address that counts the impression.
     */
    public static class AdInfo {
        private final AdDimensions dimensions;
        private final String impressionUrl;

        public AdInfo(AdDimensions dimensions, String impressionUrl) {
            this.dimensions = dimensions;
            this.impressionUrl = impressionUrl;
        }

        public AdDimensions getDimensions() {
            return dimensions;
        }

        public String getImpressionUrl() {
            return impressionUrl;
        }
    }
}
