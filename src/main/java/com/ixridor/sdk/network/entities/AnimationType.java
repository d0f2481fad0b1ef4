package com.ixridor.sdk.network.entities;

/**
 * How an animator brings an ad view in and out.
 */
public enum AnimationType {
    SLIDE, FADE, NO_ANIMATION;

    /**
     * The type stored under the given ordinal, or the fallback for an unknown value.
     */
    public static AnimationType fromValue(int value, AnimationType fallback) {
        for (AnimationType type : values()) {
            if (type.ordinal() == value) {
                return type;
            }
        }
        return fallback;
    }
}
