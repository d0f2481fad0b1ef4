/*
 * Four codes for a point of sale; Payment holds two of these.
 */
package it.ntv.big.messages.booking.common;

public class PointOfSale {
    public String agentCode;
    public String domainCode;
    public String locationCode;
    public String organizationCode;
}
