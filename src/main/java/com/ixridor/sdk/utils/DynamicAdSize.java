package com.ixridor.sdk.utils;

/**
 * A banner size whose width follows the parent view; only the height (dp) is fixed.
 */
public class DynamicAdSize extends AdSize {
    public DynamicAdSize(int height) {
        super(0, height);
    }
}
