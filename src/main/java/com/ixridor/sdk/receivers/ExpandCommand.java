package com.ixridor.sdk.receivers;

/**
 * The commands of the expand broadcast; the value travels under BC_COMMAND_KEY.
 */
public enum ExpandCommand {
    UNKNOWN(-1), START(0), CLICK(1), LEFT(2), FINISH(3);

    private final int value;

    ExpandCommand(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * UNKNOWN for a value no command has, a missing one (-1) included.
     */
    public static ExpandCommand fromValue(int value) {
        for (ExpandCommand command : values()) {
            if (command.value == value) {
                return command;
            }
        }
        return UNKNOWN;
    }
}
