package com.ixridor.sdk.entities;

import java.io.Serializable;

/**
 * The MRAID expand properties: the asked size in px and whether the ad draws its own close.
 */
public class ExpandProperties implements Serializable {
    private final int width;
    private final int height;
    private final boolean useCustomClose;

    public ExpandProperties(int width, int height, boolean useCustomClose) {
        this.width = width;
        this.height = height;
        this.useCustomClose = useCustomClose;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public boolean isUseCustomClose() {
        return useCustomClose;
    }
}
