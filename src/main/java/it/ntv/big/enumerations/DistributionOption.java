package it.ntv.big.enumerations;

/**
 * <p>Java class for DistributionOption.
 * 
 */
public enum DistributionOption {

    /**
     * The option to receive the updated information by means of Mail.
     */
    MAIL("Mail"),
    /**
     * The option to receive the updated information by means of SMS and Mail.
     */
    SMS_MAIL("SmsMail"),
    /**
     * The option to choose not to receive the updated information.
     */
    NONE("None");
    private final String value;

    DistributionOption(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Looks up by the wire string, not the constant name, so "SmsMail" gives SMS_MAIL but
     * "SMS_MAIL" throws. Null throws as well.
     */
    public static DistributionOption fromValue(String v) {
        for (DistributionOption c: DistributionOption.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
