package it.ntv.big.enumerations;

/**
 * <p>Java class for OperationEnum.
 * 
 *
 */
public enum OperationEnum {

    /**
     * Subscribe operation: allow subscription</p>
     */
    SUBSCRIBE("Subscribe"),
    /**
     * Unsubscribe operation: allows you to cancel subscriptions and then Users will not receive the notification.</p>
     */
    UNSUBSCRIBE("Unsubscribe");
    private final String value;

    OperationEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Only the exact strings "Subscribe" and "Unsubscribe" are accepted; any other input,
     * including null, throws IllegalArgumentException.
     */
    public static OperationEnum fromValue(String v) {
        for (OperationEnum c: OperationEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
