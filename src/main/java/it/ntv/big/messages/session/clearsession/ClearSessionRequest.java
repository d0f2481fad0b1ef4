/*
 * Request body for clearing a session, holding a loyalty transaction id and a signature.
 */
package it.ntv.big.messages.session.clearsession;

public class ClearSessionRequest {

    public String loyaltyTransactionId;

    public String signature;

}
