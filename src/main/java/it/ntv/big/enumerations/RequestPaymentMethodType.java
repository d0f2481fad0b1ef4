package it.ntv.big.enumerations;

/**
 * <p>Java class for RequestPaymentMethodType.
 * 
 *
 */
public enum RequestPaymentMethodType {

    /**
     * Indicates that the payment is managed on an external payment gateway using the specified payment accounts and payment method codes configured for the Carrier.
     */
    EXTERNAL_ACCOUNT("ExternalAccount"),
    /**
     * Indicates that it is a request to pay with an account of type agency.
     */
    AGENCY_ACCOUNT("AgencyAccount"),
    /**
     * Indicates that it is a request to pay with an account of type ticket cloth.
     */
    CREDIT_SHELL("CreditShell"),
    /**
     * Indicates that it is a request to pay with an account of type pnr.
     */
    CREDIT_FILE("CreditFile"),
    /**
     * Indicates that it is a request to pay with a voucher.
     */
    VOUCHER("Voucher"),
    /**
     * Declared between VOUCHER and UNMAPPED. Adding a constant in the middle shifts the ordinals
     * of every constant after it.
     */
    REFUND("Refund"),
    /**
     * The handler payment associated with the Travel Message does not correpond to any of the above identified types.
     */
    UNMAPPED("Unmapped");
    /**
     * Holds the external form, e.g. "ExternalAccount" for EXTERNAL_ACCOUNT.
     */
    private final String value;

    RequestPaymentMethodType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive match on that form. Unknown input throws rather than mapping to UNMAPPED.
     */
    public static RequestPaymentMethodType fromValue(String v) {
        for (RequestPaymentMethodType c: RequestPaymentMethodType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
