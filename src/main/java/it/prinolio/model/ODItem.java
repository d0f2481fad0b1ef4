/*
 * Gson model for one origin-destination segment of a purchase; annotated fields read the shorter
 * JSON keys, and the rest use their own names.
 */
package it.prinolio.model;

import java.util.List;

import org.joda.time.DateTime;
import com.google.gson.annotations.SerializedName;

public class ODItem {
    public String origin;
    public String destination;

    @SerializedName("deptime")
    public DateTime depTime;

    @SerializedName("arrtime")
    public DateTime arrTime;

    /**
     * Left at 0 when the key is absent.
     */
    @SerializedName("adultno")
    public int adults;

    @SerializedName("childno")
    public int children;

    @SerializedName("leglist")
    public List<Leg> legs;

    @SerializedName("arflag")
    public String arFlag;

    public String direction;
    public double price;

    public long tsid;
}
