/*
 * Name and birth date of an infant listed under a passenger.
 */
package it.ntv.big.messages.booking.common;

import org.joda.time.DateTime;

public class PassengerInfant {

    public DateTime DOB;
    public String firstName;
    public String lastName;
}
