package com.ixridor.sdk.activities.controllers;

/**
 * Which controller the ad activity runs; the value travels in the intent.
 */
public enum ControllerType {
    UNKNOWN(0), EXPAND(1), INTERSTITIAL(2), VIDEO(3);

    private final int value;

    ControllerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * UNKNOWN for a value no type has.
     */
    public static ControllerType fromValue(int value) {
        for (ControllerType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
