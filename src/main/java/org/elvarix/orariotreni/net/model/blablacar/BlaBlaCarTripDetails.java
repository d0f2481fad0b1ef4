/*
 * Maps one trip's JSON object onto public fields, key by key through the SerializedName
 * annotations, and nests Distance, Duration, Place, Car, Price, PriceWithCommission, StopOver and
 * User objects. Keys absent from the JSON leave numbers at 0, booleans false and references null,
 * so nested objects need null checks before use.
 */
package org.elvarix.orariotreni.net.model.blablacar;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class BlaBlaCarTripDetails {
    @SerializedName("permanent_id")         public String permanentId;
    @SerializedName("answer_delay")         public int answerDelay;
    @SerializedName("booking_mode")         public String bookingMode;
    @SerializedName("booking_type")         public String bookingType;
    @SerializedName("comment")              public String comment;
    @SerializedName("cross_border_alert")   public boolean crossBorderAlert;
    /**
     * Kept as raw text; no date parsing happens here.
     */
    @SerializedName("departure_date")       public String departureDate;
    @SerializedName("detour")               public String detour;
    /**
     * Distance and duration each pair a unit string with an integer value, so the number means
     * nothing without its unit.
     */
    @SerializedName("distance")             public Distance distance;
    @SerializedName("duration")             public Duration duration;
    @SerializedName("freeway")              public boolean freeway;
    @SerializedName("frequency")            public String frequency;
    @SerializedName("is_comfort")           public boolean isComfort;
    @SerializedName("luggage")              public String luggage;
    @SerializedName("main_permanent_id")    public String mainPermanentId;
    @SerializedName("messaging_status")     public String messagingStatus;
    @SerializedName("schedule")             public String schedule;
    @SerializedName("seats")                public int seats;
    @SerializedName("seats_count_origin")   public int seatsCountOrigin;
    @SerializedName("seats_left")           public int seatsLeft;
    @SerializedName("viaggio_rosa")         public boolean viaggioRosa;
    @SerializedName("view_count")           public int viewCount;
    /**
     * Here the place keys hold full Place objects, while the same key names in StopOver hold
     * booleans.
     */
    @SerializedName("arrival_place")        public Place arrivalPlace;
    @SerializedName("car")                  public Car car;
    @SerializedName("departure_place")      public Place departurePlace;
    @SerializedName("price")                public Price price;
    /**
     * Bound to the separate price_with_commission key; it has the same fields as Price.
     */
    @SerializedName("price_with_commission") public PriceWithCommission priceWithCommission;
    @SerializedName("question_response_count") public int questionResponseCount;
    /**
     * Null, not an empty list, when the key is missing.
     */
    @SerializedName("stop_overs")  public List<StopOver> stopOvers;
    @SerializedName("user")  public User user;
}
