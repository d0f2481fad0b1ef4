package it.ntv.big.messages.booking.common;

/**
 * A special service request of one passenger on a segment.
 */
public class PaxSSR {
    public Short passengerNumber;
    public String ssrCode;
}
