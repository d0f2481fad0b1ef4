/*
 * Pairs a unit label with an integer value, both read from JSON.
 */
package org.elvarix.orariotreni.net.model.blablacar;

import com.google.gson.annotations.SerializedName;

public class Distance {
    @SerializedName("unity") public String unity;
    @SerializedName("value") public int value;
}
