package org.elvarix.orariotreni.net.model.blablacar;

import com.google.gson.annotations.SerializedName;

/**
 * The driver's car as the trip details describe it.
 */
public class Car {
    @SerializedName("id") public String id;
    @SerializedName("make") public String make;
    @SerializedName("model") public String model;
    @SerializedName("color") public String color;
    @SerializedName("comfort") public String comfort;
}
