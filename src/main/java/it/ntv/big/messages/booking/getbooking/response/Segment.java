package it.ntv.big.messages.booking.getbooking.response;

import it.ntv.big.messages.booking.common.Leg;
import it.ntv.big.messages.booking.common.PaxSSR;
import it.ntv.big.messages.booking.common.PaxSeat;

import java.util.List;

import org.joda.time.DateTime;

/**
 * One leg of a journey; times may arrive in either sta/std or STA/STD fields.
 */
public class Segment {

    public String RFITrainNumber; //":null,
    /**
     * Example value 1401720600000 ms is 06:30 UTC, 1 h 1 m after STD's 1401716940000.
     */
    public DateTime STA; //":"\/Date(1401720600000+0000)\/",
    public DateTime STD; //":"\/Date(1401716940000+0000)\/",
    public Boolean allowCancel;// true,
    public Boolean allowModify;// true,
    public String arrivalStation;// "FCII3376",
    public String cabinOfService;// "1",
    public String departureStation;// "SCII3555",
    public Fare fare;
    public List<Leg> legs;
    public List<PaxSSR> paxSSRs;
    public List<PaxSeat> paxSeats;
    public String segmentSellKey; //":"SCII3555 2014-06-02 06:30|FCII3376
                                  //2014-06-02 09:00|NTV|::null",
    public DateTime sta; //"sta": "\/Date(1401720600000+0000)\/",
    public DateTime std; //"std": "\/Date(1401716940000+0000)\/",
    public String trainNumber;// "9275",
    /**
     * Boxed Long; it may be null when absent.
     */
    public Long untilMin;// 1533647
    // The response may carry either sta/std or STA/STD, so the getters
    // prefer the lowercase fields and fall back to the uppercase ones

    public DateTime getSTA() {
        // The lowercase field wins whenever it is set; STA is used only as a fallback and may
        // itself be null.
        if (sta != null) {
            return sta;
        }
        return STA;
    }

    public DateTime getSTD() {
        // Same order as getSTA: std first, then STD, else null.
        if (std != null) {
            return std;
        }
        return STD;
    }
}
