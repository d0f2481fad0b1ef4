/*
 * Fare applied to a segment, naming the class of service, product class, fare basis and rule
 * codes, with a list of per-passenger fares.
 */
package it.ntv.big.messages.booking.getbooking.response;

import java.util.List;

public class Fare {

    public String classOfService;// "Primìa",
    public String classOfServiceName;// "Primia",
    public String classType;// "PROMO",
    public String fareBasisCode;// "AZ",
    public String fareSellKey;
    public List<PaxFare> paxFares;
    public String productClass;// "PR",
    public String ruleNumber; // "504",
    public String ruleTariff;// "9998"

}
