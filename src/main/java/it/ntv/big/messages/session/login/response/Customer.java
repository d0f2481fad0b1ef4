/*
 * Customer record returned with a login: identity and contact fields, role code, loyalty points as
 * a Long, a credit amount held as BigDecimal, and an array of Fop entries.
 */
package it.ntv.big.messages.session.login.response;

import java.math.BigDecimal;

public class Customer {

    public String customerId;

    public String name;

    public String surname;

    public String email;

    public String phoneNumber;

    public String roleCode;

    public Long loyaltyPoints;

    public BigDecimal creditShell;

    public Fop[] fopList;

}
