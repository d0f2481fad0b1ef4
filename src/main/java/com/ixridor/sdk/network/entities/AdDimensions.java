package com.ixridor.sdk.network.entities;

import java.io.Serializable;

/**
 * The size in dp the ad server gave a banner.
 */
public class AdDimensions implements Serializable {
    private final int width;
    private final int height;

    public AdDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
