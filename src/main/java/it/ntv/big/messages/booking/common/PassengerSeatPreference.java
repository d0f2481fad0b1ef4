package it.ntv.big.messages.booking.common;

import java.util.Locale;

public class PassengerSeatPreference {

    public String propertyCode;
    public String propertyTypeCode;

    public PassengerSeatPreference() {

    }

    /**
     * Marks the given property type as wanted by always setting the property code to "TRUE".
     */
    public PassengerSeatPreference(String propertyTypeCode) {
        this.propertyCode = "TRUE";
        this.propertyTypeCode = propertyTypeCode;
    }

    /**
     * Two preferences are equal when their type codes match ignoring case (or are both null); the
     * property code is not compared. hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof PassengerSeatPreference && (propertyTypeCode == null ? ((PassengerSeatPreference) obj).propertyTypeCode == null
                : propertyTypeCode.equalsIgnoreCase(((PassengerSeatPreference) obj).propertyTypeCode)));
    }

    @Override
    public int hashCode() {
        return propertyTypeCode == null ? 0 : propertyTypeCode.toUpperCase(Locale.ROOT).hashCode();
    }
}
