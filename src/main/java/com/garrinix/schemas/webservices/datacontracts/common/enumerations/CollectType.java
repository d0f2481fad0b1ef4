/*
 * Pairs each collect type with its wire string, convertible both ways through value() and
 * fromValue.
 */
package com.garrinix.schemas.webservices.datacontracts.common.enumerations;

public enum CollectType {

    SELLER_CHARGEABLE("SellerChargeable"),
    EXTERNAL_CHARGEABLE("ExternalChargeable"),
    SELLER_NON_CHARGEABLE("SellerNonChargeable"),
    EXTERNAL_NON_CHARGEABLE("ExternalNonChargeable"),
    UNMAPPED("Unmapped");
    private final String value;

    CollectType(String v) {
        value = v;
    }

    public final String value() {
        return value;
    }

    /**
     * Needs an exact, case-sensitive string: "SellerChargeable" gives SELLER_CHARGEABLE, and
     * anything else, null included, throws IllegalArgumentException.
     */
    public static CollectType fromValue(String v) {
        for (CollectType c : CollectType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
