/*
 * Gson model of one entry in the purchases list, with its segments in odList; @SerializedName ties
 * fields to JSON keys, and unannotated fields such as pnr and pdfAllowed use their own names.
 */
package it.prinolio.model;

import java.util.List;

import org.joda.time.DateTime;
import com.google.gson.annotations.SerializedName;

public class Purchase {

    @SerializedName("idsales")
    public String id;

    @SerializedName("closed")
    public boolean isClosed;

    @SerializedName("purchasedate")
    public DateTime purchaseDate;

    @SerializedName("expiration")
    public DateTime expDate;

    @SerializedName("departuredate")
    public DateTime departureDate;

    public boolean subscription;

    @SerializedName("traveldescription")
    public String description;

    public String pnr;

    @SerializedName("odlist")
    public List<ODItem> odList;

    @SerializedName("type")
    public String type;

    public boolean pdfAllowed;
}
