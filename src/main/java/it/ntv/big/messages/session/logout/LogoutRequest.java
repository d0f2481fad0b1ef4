/*
 * Request body for a logout call, carrying only the session signature.
 */
package it.ntv.big.messages.session.logout;

public class LogoutRequest {

    public String signature;

}
