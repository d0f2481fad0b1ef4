/*
 * Pairs each charge type with the string used for it in data exchange; value() gives the string
 * and fromValue maps a string back to its constant.
 */
package com.garrinix.schemas.webservices.datacontracts.common.enumerations;

public enum ChargeType {

    FARE_PRICE("FarePrice"),
    DISCOUNT("Discount"),
    INCLUDED_TRAVEL_FEE("IncludedTravelFee"),
    INCLUDED_TAX("IncludedTax"),
    TRAVEL_FEE("TravelFee"),
    TAX("Tax"),
    SERVICE_CHARGE("ServiceCharge"),
    PROMOTION_DISCOUNT("PromotionDiscount"),
    CONNECTION_ADJUSTMENT_AMOUNT("ConnectionAdjustmentAmount"),
    ADD_ON_SERVICE_PRICE("AddOnServicePrice"),
    INCLUDED_ADD_ON_SERVICE_FEE("IncludedAddOnServiceFee"),
    ADD_ON_SERVICE_FEE("AddOnServiceFee"),
    CALCULATED("Calculated"),
    NOTE("Note"),
    ADD_ON_SERVICE_MARKUP("AddOnServiceMarkup"),
    UNMAPPED("Unmapped");
    private final String value;

    ChargeType(String v) {
        value = v;
    }

    public final String value() {
        return value;
    }

    /**
     * Walks the constants in declaration order and returns the first exact match, which is the
     * only one since no two strings repeat; "tax" or null throws IllegalArgumentException.
     */
    public static ChargeType fromValue(String v) {
        for (ChargeType c : ChargeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
