/*
 * Asks for one booking by PNR and passenger name, with a login and a signature.
 */
package it.ntv.big.messages.booking.getbooking;

import it.ntv.big.messages.Login;

public class GetBookingRequest {
    public String PNR;
    public String firstName;
    public String lastName;
    public Login login;
    public String signature;
}
