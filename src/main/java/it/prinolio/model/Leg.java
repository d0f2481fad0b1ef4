/*
 * Gson model of one leg of a booking answer: travel data, price, pnr and passengers. Annotations
 * map the JSON keys traveldata, deptime and arrtime onto differently named fields, and the other
 * fields use their own names.
 */
package it.prinolio.model;

import java.util.List;

import org.joda.time.DateTime;
import com.google.gson.annotations.SerializedName;

public class Leg {

    /**
     * The trains of the leg: "A-B" when it takes several.
     */
    @SerializedName("traveldata")
    public TravelData travelData;

    public double price;
    public String pnr;
    public List<Passenger> passengers;

    public static class TravelData {
        public String train;

        @SerializedName("deptime")
        public DateTime departureTime;

        @SerializedName("arrtime")
        public DateTime arrivalTime;

        public String origin;
        public String destination;
    }
}
