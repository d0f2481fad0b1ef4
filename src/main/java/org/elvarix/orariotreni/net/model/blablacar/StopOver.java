/*
 * One stop on a trip, read from JSON with address, city, country and coordinates; unlike in
 * BlaBlaCarTripDetails, the arrival_place and departure_place keys map to booleans here, not Place
 * objects.
 */
package org.elvarix.orariotreni.net.model.blablacar;

import com.google.gson.annotations.SerializedName;

public class StopOver {
    @SerializedName("address") public String address;
    @SerializedName("arrival_place") public boolean arrivalPlace;
    @SerializedName("city_name") public String cityName;
    @SerializedName("country_code") public String countryCode;
    @SerializedName("departure_place") public boolean departurePlace;
    @SerializedName("latitude") public double latitude;
    @SerializedName("longitude") public double longitude;
}
