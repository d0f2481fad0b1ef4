/*
 * Pairs each booking payment status with its wire string, converting both ways through value() and
 * fromValue.
 */
package com.garrinix.schemas.webservices.datacontracts.common.enumerations;

public enum BookingPaymentStatus {

    NEW("New"),
    RECEIVED("Received"),
    PENDING("Pending"),
    APPROVED("Approved"),
    DECLINED("Declined"),
    UNKNOWN("Unknown"),
    PENDING_CUSTOMER_ACTION("PendingCustomerAction"),
    UNMAPPED("Unmapped");
    private final String value;

    BookingPaymentStatus(String v) {
        value = v;
    }

    public final String value() {
        return value;
    }

    /**
     * Matches the wire string exactly and case-sensitively, so "PendingCustomerAction" gives
     * PENDING_CUSTOMER_ACTION; null or unmatched text throws IllegalArgumentException.
     */
    public static BookingPaymentStatus fromValue(String v) {
        for (BookingPaymentStatus c : BookingPaymentStatus.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
