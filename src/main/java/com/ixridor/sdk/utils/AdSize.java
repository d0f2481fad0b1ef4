/*
 * Immutable width and height in dp. DynamicAdSize uses a width of 0 to mean a width that follows
 * the parent.
 */
package com.ixridor.sdk.utils;

import java.io.Serializable;

/**
 * A banner size in dp.
 */
public class AdSize implements Serializable {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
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
