/*
 * Money totals of a booking: authorized balance due, balance due, total cost and loyalty points.
 */
package it.ntv.big.messages.booking.getbooking.response;

import java.math.BigDecimal;

public class BookingSum {

    public BigDecimal authorizedBalanceDue;// 498.30,
    public BigDecimal balanceDue;// 498.30,
    public BigDecimal totalCost;// 498.30,
    public BigDecimal totalLoyaltyPoints; //0.00
}
