/*
 * Price for one passenger type within a fare: full and discounted amounts, discount codes and the
 * related service charges.
 */
package it.ntv.big.messages.booking.getbooking.response;

import java.math.BigDecimal;

public class PaxFare {

    public BookingServiceCharge[] bookingServiceCharges;
    public BigDecimal discountedPaxFarePrice;// 34.15,
    public String fareDiscountCode; //null,
    public BigDecimal fullPaxFarePrice; // 34.15,
    public String paxDiscountCode; // null,
    public String paxType;//"ADT"

}
