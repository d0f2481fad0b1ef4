package com.ixridor.sdk.controllers;

/**
 * When a video shows its close button: only once it has played to the end, or all the time.
 */
public enum CloseButtonShowBehavior {
    HIDE(0), SHOW(1);

    public final int value;

    CloseButtonShowBehavior(int value) {
        this.value = value;
    }

    /**
     * HIDE for any value that is not SHOW's.
     */
    public static CloseButtonShowBehavior fromValue(int value) {
        return value == SHOW.value ? SHOW : HIDE;
    }
}
