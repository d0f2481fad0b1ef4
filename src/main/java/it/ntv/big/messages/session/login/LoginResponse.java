/*
 * Login reply that adds a Customer to the fields inherited from ResponseBase.
 */
package it.ntv.big.messages.session.login;

import it.ntv.big.messages.ResponseBase;
import it.ntv.big.messages.session.login.response.Customer;

public class LoginResponse extends ResponseBase{

    public Customer customer;

}
