/*
 * Immutable, serializable record of a view's x, y, width and height in px; it has no equals, so
 * two instances compare by identity.
 */
package com.ixridor.sdk.entities;

import java.io.Serializable;

/**
 * Where a view sits and how large it is, in px.
 */
public class ViewPosition implements Serializable {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public ViewPosition(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
