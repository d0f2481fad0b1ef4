package com.ixridor.sdk.network.entities;

/**
 * The kind of ad a view shows; the value is what a saved state stores.
 */
public enum AdType {
    BANNER(0), VIDEO(1);

    private final int value;

    AdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * BANNER for any value that is not VIDEO's.
     */
    public static AdType fromValue(int value) {
        return value == VIDEO.value ? VIDEO : BANNER;
    }
}
