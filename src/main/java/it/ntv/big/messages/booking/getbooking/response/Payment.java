/*
 * One payment on a booking, with its point of sale, its source point of sale and a flag for
 * waiving the fee.
 */
package it.ntv.big.messages.booking.getbooking.response;

import it.ntv.big.messages.booking.common.PointOfSale;

public class Payment {
    public Long parentPaymentId;
    public PointOfSale pointOfSale;
    public PointOfSale sourcePointOfSale;
    public Boolean waiveFee;// false
}
