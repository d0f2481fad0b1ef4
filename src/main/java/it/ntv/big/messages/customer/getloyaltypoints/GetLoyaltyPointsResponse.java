/*
 * Loyalty points balance as a boxed Long, which stays null unless it is set.
 */
package it.ntv.big.messages.customer.getloyaltypoints;

import it.ntv.big.messages.ResponseBase;

public class GetLoyaltyPointsResponse extends ResponseBase {

    public Long availableLoyaltyPoints;// "availableLoyaltyPoints": 11,

}
