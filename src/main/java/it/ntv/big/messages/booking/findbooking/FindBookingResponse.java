/*
 * Result of a booking search: an array of booking summaries and a lastId, plus the inherited
 * signature and warnings.
 */
package it.ntv.big.messages.booking.findbooking;

import it.ntv.big.messages.ResponseBase;
import it.ntv.big.messages.booking.findbooking.response.Booking;

public class FindBookingResponse extends ResponseBase {
    public Booking[] bookings;// "bookings": [],
    public Long lastId;// "lastId": 0,
}
