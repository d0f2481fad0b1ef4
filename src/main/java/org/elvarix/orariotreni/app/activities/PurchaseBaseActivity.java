package org.elvarix.orariotreni.app.activities;

import android.os.Bundle;
import android.view.WindowManager;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.db.PaymentMethod;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.treni_lite.R;

/**
 * Base of the screens that buy a ticket on an operator's site inside a web view: the shared
 * layout (the native form above a hidden web area), the screen kept on while buying, the
 * solutions to buy from the intent, and the account, payment method and key the screen works with.
 */
public class PurchaseBaseActivity extends ThemedActivity {

    /** The master password once the user typed it: the key of the stored accounts and cards; null before. */
    protected String ticketsKey;
    /** The payment method chosen in the form, loaded in full when it is a stored one. */
    protected PaymentMethod paymentMethod;
    /** The account chosen in the form (stored or typed), the login used on the site. */
    protected Account account;
    protected AppPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = AppPreferences.getInstance(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_purchase);
    }

    /** The solution to buy (extra "outwardSolution"). */
    protected Solution getOutwardSolution() {
        return getIntent().getParcelableExtra("outwardSolution");
    }

    /** The return solution (extra "returnSolution"); null for a one-way ticket. */
    protected Solution getReturnSolution() {
        return getIntent().getParcelableExtra("returnSolution");
    }
}
