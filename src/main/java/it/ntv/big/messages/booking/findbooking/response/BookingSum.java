/*
 * Totals of a booking summary, with an asset id and asset type kept as strings.
 */
package it.ntv.big.messages.booking.findbooking.response;

import java.math.BigDecimal;

public class BookingSum {

    public String assetId;
    public String assetType;
    public BigDecimal totalCost;// 16.00,
    public BigDecimal totalLoyaltyPoints;// 0.00
}
