package it.ntv.big.messages.booking.getbooking.response;

import org.joda.time.DateTime;

/**
 * One fee on a passenger; the Boolean flags may be null, so they cannot be unboxed without a
 * check.
 */
public class PassengerFee {

    public BookingServiceCharge[] bookingServiceCharges;
    public DateTime createdDate;//"createdDate": "\/Date(1401725291000+0000)\/",
    public String feeCode;//"BAGD22",
    public String feeDetail;//"BAGAGLIO DIMENSIONE GRANDE - 22Kg",
    public Short feeNumber; //0,
    public Boolean feeOverride; //false,
    public Boolean isProtected; //false,
    public String note; // null,
    public Short paymentNumber;// 0,
    public String ssrCode; // null,
    public Short ssrNumber;// 0,
    public String trainReference;// null
}
