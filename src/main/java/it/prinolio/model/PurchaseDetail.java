/*
 * Gson model of a single purchase returned by the sales call; totalPrice is boxed so it can stay
 * null, while pdf falls back to false.
 */
package it.prinolio.model;

import java.util.List;

import org.joda.time.DateTime;
import com.google.gson.annotations.SerializedName;

public class PurchaseDetail {
    public String email;

    @SerializedName("totalprice")
    public Double totalPrice;

    @SerializedName("idsales")
    public String id;

    @SerializedName("expdate")
    public DateTime expDate;

    @SerializedName("pdfallowed")
    public boolean pdf;

    @SerializedName("odlist")
    public List<ODItem> odList;
}
