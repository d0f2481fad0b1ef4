/*
 * Full detail of one booking: contact, status, totals, timestamps, journeys with their segments,
 * passengers and payments. Each list stays null until it is set.
 */
package it.ntv.big.messages.booking.getbooking.response;

import it.ntv.big.messages.booking.common.BookingContact;

import java.util.List;

import org.joda.time.DateTime;

public class Booking {

    public String PNR;
    public BookingContact bookingContact;
    /**
     * Primitive int, so a missing status reads as 0.
     */
    public int bookingStatus;// 5,
    public BookingSum bookingSum;
    public DateTime createdDate; //"createdDate": "\/Date(1401725291000+0000)\/",
    public String currencyCode; //"currencyCode": "EUR",
    public DateTime expiredDate;//"expiredDate": "\/Date(1401725291000+0000)\/",
    public List<Journey> journeys;
    public DateTime modifiedDate;//"modifiedDate": "\/Date(1401731264000+0000)\/",
    public List<Passenger> passengers;
    /**
     * Kept apart from the passengers list; no code here ties the count to that list's size.
     */
    public Integer paxCount;// 1,
    public List<Payment> payments;
    public String receivedBy;// null

}
