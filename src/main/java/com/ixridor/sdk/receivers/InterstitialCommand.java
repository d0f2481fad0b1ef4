package com.ixridor.sdk.receivers;

/**
 * The commands of the interstitial broadcast; the value travels under BC_COMMAND_KEY.
 */
public enum InterstitialCommand {
    START(0), FINISH(1), CLICK(2), LEFT(3), ERROR(4);

    private final int value;

    InterstitialCommand(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
