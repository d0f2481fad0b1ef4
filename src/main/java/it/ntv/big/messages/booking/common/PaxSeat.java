/*
 * Seat assignment for one passenger, given by compartment and unit designators plus the passenger
 * number. Every field is an object type and stays null until set, and the accessors do no checks
 * or conversion.
 */
package it.ntv.big.messages.booking.common;

public class PaxSeat {

    protected String compartmentDesignator;
    /**
     * Uses the same Short type as Passenger.passengerNumber, so the two values line up.
     */
    protected Short passengerNumber;
    protected String unitDesignator;

    public String getCompartmentDesignator() {
        return compartmentDesignator;
    }

    public Short getPassengerNumber() {
        return passengerNumber;
    }

    public String getUnitDesignator() {
        return unitDesignator;
    }

    public void setCompartmentDesignator(String value) {
        this.compartmentDesignator = value;
    }

    public void setPassengerNumber(Short value) {
        this.passengerNumber = value;
    }

    public void setUnitDesignator(String value) {
        this.unitDesignator = value;
    }

}
