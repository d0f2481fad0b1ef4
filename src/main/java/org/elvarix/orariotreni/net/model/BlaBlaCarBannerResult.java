package org.elvarix.orariotreni.net.model;

import org.a.a.b_2;
import org.elvarix.repacked.gson.annotations.SerializedName;

/**
 * Gson maps the one-letter JSON keys below onto these fields, so renaming a field is harmless but
 * changing a key breaks parsing.
 */
public class BlaBlaCarBannerResult {
    @SerializedName("s")
    public boolean hasPromotion;
    @SerializedName("n")
    public b_2 nearest;
    @SerializedName("p")
    public int price;
    @SerializedName("c")
    public int count;
}
