package it.ntv.big.messages.session.login.response;

import it.ntv.big.enumerations.PaymentAccountType;

/**
 * A form of payment stored in the customer's profile.
 */
public class Fop {
    public String accountNumber;
    public String holderName;
    public PaymentAccountType paymentAccountType;
}
