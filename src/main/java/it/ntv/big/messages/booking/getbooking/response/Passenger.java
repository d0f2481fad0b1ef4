/*
 * One passenger of a booking with names, type, discount code, fees and any infants;
 * passengerNumber is boxed, so it may be null.
 */
package it.ntv.big.messages.booking.getbooking.response;

import it.ntv.big.messages.booking.common.PassengerInfant;

public class Passenger {

    public String customerNumber;
    public String firstName;
    public String lastName;
    public PassengerFee[] passengerFees;
    public PassengerInfant[] passengerInfants;
    public Short passengerNumber;//9
    public String paxDiscountCode; // null,
    public String paxType;// "ADT",
}
