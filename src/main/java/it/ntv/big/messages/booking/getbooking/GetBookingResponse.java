/*
 * Carries the full booking detail, next to the inherited signature and warnings.
 */
package it.ntv.big.messages.booking.getbooking;

import it.ntv.big.messages.ResponseBase;
import it.ntv.big.messages.booking.getbooking.response.Booking;

public class GetBookingResponse extends ResponseBase {
    public Booking booking;
}
