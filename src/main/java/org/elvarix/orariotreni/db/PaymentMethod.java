/*
 * Stored payment method, either credit card or PayPal, holding login or card details. Helpers map
 * the type code to a short label, either a fixed one or a credit card label taken from the app's
 * string resources.
 */
package org.elvarix.orariotreni.db;

import android.content.Context;

import org.elvarix.treni_lite.R;

public class PaymentMethod {
    /**
     * id starts at -1 until a value is assigned, and type defaults to 0, credit card.
     */
    public long id = -1;

    public int type = 0;
    public String name;

    public String username;
    public String password;
    public int cardType;
    public String cardNumber;
    public int cardMonth;
    public int cardYear;
    public String firstName;
    public String lastName;

    /**
     * typeToString gives no label for the negative codes, so toString shows only the name for
     * them.
     */
    public static final int TYPE_ALL = -1;
    public static final int TYPE_FAST_CREDITCARD = -2;
    public static final int TYPE_FAST_PAYPAL = -3;
    public static final int TYPE_CREDITCARD = 0;
    public static final int TYPE_PAYPAL = 1;

    public static String typeToString(int type) {
        String ret = "";
        switch (type) {
            case TYPE_CREDITCARD:
                ret = "C.C.";
                break;
            case TYPE_PAYPAL:
                ret = "Paypal";
                break;
        }
        return ret;
    }

    /**
     * Same mapping as the one-argument version, but the credit card label is read from string
     * resources through the given Context.
     */
    public static String typeToString(Context c, int type) {
        String ret = "";
        switch (type) {
            case TYPE_CREDITCARD:
                ret = c.getString(R.string.credit_card);
                break;
            case TYPE_PAYPAL:
                ret = "Paypal";
                break;
        }
        return ret;
    }

    @Override
    public String toString() {
        // A null name prints as "null"; name "Work" with type 1 gives "Work (Paypal)".
        String ret = String.valueOf(name);
        if (type >= 0) ret += " (" + typeToString(type) + ")";
        return ret;
    }
}
