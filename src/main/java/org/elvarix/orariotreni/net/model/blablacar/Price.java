/*
 * Amount read from JSON both as display text and as an integer value, with currency, symbol and
 * colour strings.
 */
package org.elvarix.orariotreni.net.model.blablacar;

import com.google.gson.annotations.SerializedName;

public class Price {
    @SerializedName("string_value") public String stringValue;
    @SerializedName("currency")     public String currency;
    @SerializedName("symbol")       public String symbol;
    @SerializedName("value")        public int value;
    @SerializedName("price_color")  public String priceColor;
}
