package it.ntv.big.enumerations;

/**
 * <p>Java class for PaymentAccountType.
 * 
 */
public enum PaymentAccountType {

    /**
     * Allows you to obtain an account of credit of the journey Italo.
     */
    PNR("PNR"),
    /**
     * Obtains an account of credit of type ticket-cloth.
     */
    CREDIT_SHELL("CreditShell"),
    /**
     * The handler payment associated with the Travel Message does not correpond to any of the above identified types.
     */
    UNMAPPED("Unmapped");
    /**
     * Holds the external spelling, which can differ from the constant name, as "CreditShell" does
     * for CREDIT_SHELL.
     */
    private final String value;

    PaymentAccountType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Lookup runs on that spelling. Unknown text throws instead of falling back to UNMAPPED.
     */
    public static PaymentAccountType fromValue(String v) {
        for (PaymentAccountType c: PaymentAccountType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
