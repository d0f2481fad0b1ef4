package com.ixridor.sdk.network.entities;

/**
 * An expand shows the same content larger (ONE_PART) or a second content in its place (TWO_PART).
 */
public enum ExpandType {
    ONE_PART(1), TWO_PART(2);

    private final int value;

    ExpandType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * TWO_PART for its value, ONE_PART for any other (a missing value included).
     */
    public static ExpandType fromValue(int value) {
        return value == TWO_PART.value ? TWO_PART : ONE_PART;
    }
}
