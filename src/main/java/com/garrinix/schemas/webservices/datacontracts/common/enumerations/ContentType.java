/*
 * Pairs each content category with its wire string and converts between the two via value() and
 * fromValue.
 */
package com.garrinix.schemas.webservices.datacontracts.common.enumerations;

public enum ContentType {

    GENERAL_REFERENCE("GeneralReference"),
    NEWS("News"),
    CONSOLE_HELP("ConsoleHelp"),
    FARE_RULE_REFERENCE("FareRuleReference"),
    REVIEW_WITH_CUSTOMER("ReviewWithCustomer"),
    NOTICES("Notices"),
    LITERATURE("Literature"),
    LINKS("Links"),
    IMAGE("Image"),
    UNMAPPED("Unmapped");
    private final String value;

    ContentType(String v) {
        value = v;
    }

    public final String value() {
        return value;
    }

    /**
     * A linear, case-sensitive scan of values(); input that matches no constant's string, or null,
     * throws IllegalArgumentException with the input as its message.
     */
    public static ContentType fromValue(String v) {
        for (ContentType c : ContentType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
