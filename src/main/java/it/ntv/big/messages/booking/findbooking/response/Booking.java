/*
 * Summary of one booking from a search: passenger counts by type, status, totals, Joda DateTime
 * timestamps and journeys. The journeys reuse the detailed getbooking Journey type, while the
 * totals use the smaller BookingSum from this package.
 */
package it.ntv.big.messages.booking.findbooking.response;

import it.ntv.big.messages.booking.getbooking.response.Journey;

import java.math.BigDecimal;
import java.util.List;

import org.joda.time.DateTime;

public class Booking {

    public Integer adultNumber;// 1,
    /**
     * Primitive int, so a missing status reads as 0, while the boxed counts stay null.
     */
    public int bookingStatus;// 3,
    public BookingSum bookingSum;
    public Integer childNumber;// 0,
    public DateTime createdDate; // "createdDate": "\/Date(1401725291000+0000)\/",
    public String currencyCode;// "EUR",
    public DateTime expireDate;// "expireDate": "\/Date(1401725291000+0000)\/",
    public List<Journey> journeys;
    public Integer mealNumber;// 0,
    public DateTime modifiedDate;// "modifiedDate": "\/Date(1401725292000+0000)\/",
    public String pnr;
    public BigDecimal pnrShellAmount;// 0.00,
    public Integer seniorNumber;// 0,

}
