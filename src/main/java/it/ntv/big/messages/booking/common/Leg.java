package it.ntv.big.messages.booking.common;

import org.joda.time.DateTime;

/**
 * One stretch of a segment between two stations.
 */
public class Leg {
    public String arrivalStation;
    public String departureStation;
    public DateTime STA;
    public DateTime STD;
}
