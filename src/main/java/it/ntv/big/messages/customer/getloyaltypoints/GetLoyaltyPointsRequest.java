/*
 * Asks for a customer's loyalty points balance, found by customerId, with a signature.
 */
package it.ntv.big.messages.customer.getloyaltypoints;

public class GetLoyaltyPointsRequest {

    public String customerId;
    public String signature;
}
