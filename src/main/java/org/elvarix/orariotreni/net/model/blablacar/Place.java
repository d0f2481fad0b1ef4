/*
 * Location read from JSON: address text, city name and country code, plus latitude and longitude
 * as doubles.
 */
package org.elvarix.orariotreni.net.model.blablacar;

import com.google.gson.annotations.SerializedName;

public class Place {
    @SerializedName("address")      public String address;
    @SerializedName("city_name")    public String cityName;
    @SerializedName("country_code") public String countryCode;
    @SerializedName("latitude")     public double latitude;
    @SerializedName("longitude")    public double longitude;
}
