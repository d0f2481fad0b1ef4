package it.ntv.big.messages.booking.common;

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
     * Two preferences are equal when their type codes match ignoring case; the property code is
     * not compared. hashCode is not overridden.
     */
    @Override
    public boolean equals(Object obj) {
        PassengerSeatPreference thisObj = this;
        // Throws NullPointerException when the other object's type code is null.
        return (obj instanceof PassengerSeatPreference && ((PassengerSeatPreference) obj).propertyTypeCode
                .equalsIgnoreCase(thisObj.propertyTypeCode));
    }
}
