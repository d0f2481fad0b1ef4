/*
 * Holds only a fare basis code, a small subset of getbooking's Fare.
 */
package it.ntv.big.messages.booking.findbooking.response;

public class Fare {
    public String fareBasisCode;// "EXPSA"
}
