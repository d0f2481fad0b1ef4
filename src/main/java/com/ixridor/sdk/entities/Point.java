/*
 * Immutable pixel position with value equality, which lets SizeController detect moves through
 * equals.
 */
package com.ixridor.sdk.entities;

import java.io.Serializable;

/**
 * A position in px.
 */
public class Point implements Serializable {
    public final int x;
    public final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
    }

    @Override
    public int hashCode() {
        // E.g. (1, 2) hashes to 31 * 1 + 2 = 33.
        return 31 * x + y;
    }
}
