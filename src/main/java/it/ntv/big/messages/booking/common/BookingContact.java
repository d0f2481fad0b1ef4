/*
 * Contact details for a booking; culture and distributionOption are plain int codes.
 */
package it.ntv.big.messages.booking.common;

public class BookingContact {
    public int culture;// 1,
    public int distributionOption;// 4,
    public String emailAddress;
    public String phone;
}
