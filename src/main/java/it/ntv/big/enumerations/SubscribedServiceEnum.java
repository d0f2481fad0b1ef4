package it.ntv.big.enumerations;

/**
 * <p>Java class for SubscribedServiceEnum.
 * 
 */
public enum SubscribedServiceEnum {

    /**
     * Subscribed to first and second notification type.
     */
    BOTH("Both"),
    /**
     * Subscribed only to second message e-mail that contains timetable notification.
     */
    ONE_TO_MANY("One To Many"),
    /**
     * Subscribed only to first message email that contains information and confirmation about journey.
     */
    ONE_TO_ONE("One To One");
    private final String value;

    SubscribedServiceEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Expects the spaced form "One To Many"; "ONE_TO_MANY" or null throws.
     */
    public static SubscribedServiceEnum fromValue(String v) {
        for (SubscribedServiceEnum c: SubscribedServiceEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
