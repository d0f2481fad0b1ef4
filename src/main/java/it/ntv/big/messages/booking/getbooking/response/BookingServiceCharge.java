/*
 * One charge line with an amount, a code, a detail text and a numeric chargeType; amounts use
 * BigDecimal so decimals stay exact.
 */
package it.ntv.big.messages.booking.getbooking.response;

import java.math.BigDecimal;

public class BookingServiceCharge {

    public BigDecimal amount;// 0.00,
    public String chargeCode;// "06PART",
    public String chargeDetail; // "6° Passeggero \/06",
    public int chargeType; // 2,
    public String ticketCode; // null
}
