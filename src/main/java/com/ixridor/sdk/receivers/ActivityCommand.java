package com.ixridor.sdk.receivers;

/**
 * The commands of the general activity broadcast; the value is the ordinal.
 */
public enum ActivityCommand {
    START, FINISH, UNKNOWN;

    /**
     * UNKNOWN for a value no other command has.
     */
    public static ActivityCommand fromValue(int value) {
        return value == START.ordinal() || value == FINISH.ordinal() ? values()[value] : UNKNOWN;
    }
}
