/*
 * Target for a banner response whose JSON keys are single letters, each bound to one field below.
 */
package org.elvarix.orariotreni.net.model;

import org.joda.time.DateTime;
import com.google.gson.annotations.SerializedName;

public class BlaBlaCarBannerResult {
    @SerializedName("s")
    public boolean hasPromotion;
    @SerializedName("n")
    public DateTime nearest;
    @SerializedName("p")
    public int price;
    @SerializedName("c")
    public int count;
}
