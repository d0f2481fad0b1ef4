/*
 * Gson model of a passenger on a ticket; entitlement reads the entitlementid key, and primitive
 * fields stay 0 when a key is missing.
 */
package it.prinolio.model;

import com.google.gson.annotations.SerializedName;

public class Passenger {
    public String name;
    public String surname;
    public int coach;
    public String seat;

    @SerializedName("entitlementid")
    public long entitlement;

    public String offer;
    public String cfcode;
    public String cp;

    public double points;
    public double price;
    public String service;
}
