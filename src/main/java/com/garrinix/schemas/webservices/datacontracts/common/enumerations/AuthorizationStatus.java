/*
 * Pairs each authorization status with its wire string; value() returns that string, and fromValue
 * scans values() for the constant whose string equals its argument exactly.
 */
package com.garrinix.schemas.webservices.datacontracts.common.enumerations;

public enum AuthorizationStatus {

    UNKNOWN("Unknown"),
    ACKNOWLEDGED("Acknowledged"),
    PENDING("Pending"),
    IN_PROCESS("InProcess"),
    APPROVED("Approved"),
    DECLINED("Declined"),
    REFERRAL("Referral"),
    PICK_UP_CARD("PickUpCard"),
    HOT_CARD("HotCard"),
    VOIDED("Voided"),
    RETRIEVAL("Retrieval"),
    CHARGED_BACK("ChargedBack"),
    ERROR("Error"),
    VALIDATION_FAILED("ValidationFailed"),
    ADDRESS("Address"),
    VERIFICATION_CODE("VerificationCode"),
    UNMAPPED("Unmapped");
    private final String value;

    AuthorizationStatus(String v) {
        value = v;
    }

    public final String value() {
        return value;
    }

    public static AuthorizationStatus fromValue(String v) {
        for (AuthorizationStatus c : AuthorizationStatus.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Reached for null, for an unknown string or for a case mismatch such as "approved"; the
        // exception message is the rejected input.
        throw new IllegalArgumentException(v);
    }

}
