/*
 * Field-for-field copy of Price kept as a separate type, so a change to one does not reach the
 * other; keep both in step.
 */
package org.elvarix.orariotreni.net.model.blablacar;

import com.google.gson.annotations.SerializedName;

public class PriceWithCommission {
    @SerializedName("string_value") public String stringValue;
    @SerializedName("currency")     public String currency;
    @SerializedName("symbol")       public String symbol;
    @SerializedName("value")        public int value;
    @SerializedName("price_color")  public String priceColor;
}
