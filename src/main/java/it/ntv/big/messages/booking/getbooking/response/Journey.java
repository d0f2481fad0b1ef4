/*
 * One journey of a booking, made of segments and identified by its sell key.
 */
package it.ntv.big.messages.booking.getbooking.response;

import java.util.List;

public class Journey {

    public String journeySellKey; //"SCII3555 2014-06-02 06:30|FCII3376 2014-06-02 09:00",
    public List<Segment> segments;//Segmenti
}
