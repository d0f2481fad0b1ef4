/*
 * A serializable bean of the values an ad request is built from. Each property is a plain field
 * whose getter and setter store and return it unchanged, with no checks and with Java's defaults
 * (null, 0 or false) until it is set.
 */
package com.ixridor.sdk.controllers;

import com.ixridor.sdk.utils.AdSize;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The settings an ad view requests its ads with.
 */
public class AdSettings implements Serializable {
    private AdSize adSize;
    /**
     * The array is stored and returned by reference, so later changes the caller makes to it show
     * through.
     */
    private AdSize[] supportedSizes;
    private boolean enabledAdditionalDimensions;
    /**
     * Both tag ids stay 0 until set, and nothing here rejects a zero or negative id.
     */
    private int masterTagId;
    private int fallbackMasterTagId;
    private boolean debugMode;
    private String adTag;
    private double price;
    /**
     * Typed as HashMap rather than Map, which keeps the field serializable along with the
     * settings; like the size array, it is kept by reference.
     */
    private HashMap<String, String> customData;

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize[] getSupportedSizes() {
        return supportedSizes;
    }

    public void setSupportedSizes(AdSize[] supportedSizes) {
        this.supportedSizes = supportedSizes;
    }

    /**
     * Whether the supported sizes may be served when no size is set.
     */
    public boolean isEnabledAdditionalDimensions() {
        return enabledAdditionalDimensions;
    }

    public void setEnabledAdditionalDimensions(boolean enabled) {
        this.enabledAdditionalDimensions = enabled;
    }

    public int getMasterTagId() {
        return masterTagId;
    }

    public void setMasterTagId(int masterTagId) {
        this.masterTagId = masterTagId;
    }

    public int getFallbackMasterTagId() {
        return fallbackMasterTagId;
    }

    public void setFallbackMasterTagId(int fallbackMasterTagId) {
        this.fallbackMasterTagId = fallbackMasterTagId;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public String getAdTag() {
        return adTag;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public HashMap<String, String> getCustomData() {
        return customData;
    }

    public void setCustomData(HashMap<String, String> customData) {
        this.customData = customData;
    }
}
