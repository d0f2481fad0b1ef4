/*
 * Sells the upgrade through in-app billing. onCreate creates a BillingHelper and registers a setup
 * listener. A button tap calls purchase, which hides the main view behind a progress view and
 * starts the purchase. The outcome comes back through onActivityResult and billing.handleResult to
 * PurchaseResultHandler: on success it saves the licence and closes with RESULT_OK, and otherwise
 * it shows an error. onDestroy disposes the helper and sets it to null, which is why
 * onActivityResult checks for null.
 */
package org.elvarix.orariotreni.app.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.common.util.helpers.Analytics;
import org.elvarix.orariotreni.app.billing.BillingHelper;
import org.elvarix.orariotreni.app.billing.PurchaseListener;
import org.elvarix.treni_lite.R;

public class GoProActivity extends ThemedActivity implements View.OnClickListener {
    BillingHelper billing;
    private PurchaseListener purchaseListener = new PurchaseResultHandler(this);
    DialogInterface.OnClickListener errorListener = new ErrorDialogListener(this);

    /**
     * If launchPurchase returns false, the error dialog's DismissListener brings the buttons back;
     * without it the screen would stay on the progress view.
     */
    private void purchase(String productId) {
        showProgress(true);
        boolean done = billing.launchPurchase(this, productId, "inapp", 10001, purchaseListener, "");
        if (!done) {
            Analytics.showErrorDialog(this, R.string.error_iab_not_initialized, new DismissListener(this));
        }
    }

    // Shows the given error message, formatted with the billing response code and its description
    static void showError(GoProActivity activity, int messageRes, int errorCode) {
        // The reason stays empty for codes not listed, so the message still shows the bare code.
        // The format receives the code first and the reason second.
        String reason = "";
        switch (errorCode) {
            case -1003:
                reason = activity.getString(R.string.error_iab_verification_failed);
                break;
            case -1002:
                reason = activity.getString(R.string.error_iab_bad_response);
                break;
            case -1001:
                reason = activity.getString(R.string.error_iab_remote_error);
                break;
            case 1:
                reason = activity.getString(R.string.error_iab_canceled);
                break;
            case 3:
                reason = activity.getString(R.string.error_iab_unavailable);
                break;
            case 4:
                reason = activity.getString(R.string.error_iab_item_unavailable);
                break;
            case 7:
                reason = activity.getString(R.string.error_iab_item_owned);
                break;
        }
        String message = String.format(activity.getString(messageRes), Integer.valueOf(errorCode), reason);
        new AlertDialog.Builder(activity).setTitle(R.string.error).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).setCancelable(false).create().show();
    }

    /**
     * Always shows the main view again, whatever value is passed; it is static so the nested
     * listener classes can call it.
     */
    static void hideProgress(GoProActivity activity, boolean progress) {
        activity.showProgress(false);
    }

    /**
     * True hides the buttons and shows the progress view; false does the reverse.
     */
    private void showProgress(boolean progress) {
        findViewById(R.id.mainView).setVisibility(progress ? View.GONE : View.VISIBLE);
        findViewById(R.id.progress).setVisibility(progress ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed on, so the helper can pick out its own purchase request.
        if (billing != null) billing.handleResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btPro:
                // These product ids must match the two that PurchaseResultHandler accepts.
                purchase("pro_standard");
                break;
            case R.id.btDonation:
                purchase("pro_donation");
                break;
            case R.id.btStore:
                // If nothing can open the store link, the exception is swallowed and the tap does
                // nothing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=org.example.trainpro")));
                } catch (Exception ignored) {
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        setContentView(R.layout.activity_go_pro);
        findViewById(R.id.btPro).setOnClickListener(this);
        findViewById(R.id.btDonation).setOnClickListener(this);
        findViewById(R.id.btStore).setOnClickListener(this);

        billing = new BillingHelper(this, Analytics.getBillingKey());
        billing.setSetupListener(new BillingSetupListener(this));
        // Any exit other than a successful purchase reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billing != null) {
            billing.dispose();
            billing = null;
        }
    }
    /**
     * A paid purchase of either product puts the licence in force and closes the screen with
     * RESULT_OK; any other end shows why.
     */
    static class PurchaseResultHandler implements PurchaseListener {
        private final GoProActivity activity;

        PurchaseResultHandler(GoProActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPurchaseFinished(int result, String productId) {
            // The progress view is cleared for both outcomes, so the toast or error dialog appears
            // over the buttons.
            hideProgress(activity, false);
            // An OK result for any other product id is treated as a failure, and the error shows
            // the result code.
            if (result == BillingHelper.OK && ("pro_standard".equals(productId) || "pro_donation".equals(productId))) {
                Analytics.saveLicense(activity, "inapp");
                Analytics.refreshProState(activity.getApplicationContext());
                Toast.makeText(activity, R.string.pro_version_activated, Toast.LENGTH_LONG).show();
                activity.setResult(RESULT_OK);
                activity.finish();
            } else {
                showError(activity, R.string.error_iab_purchase, result);
            }
        }
    }

    /** Closes an error dialog and brings the buttons back. */
    static class ErrorDialogListener implements DialogInterface.OnClickListener {
        private final GoProActivity activity;

        ErrorDialogListener(GoProActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            hideProgress(activity, false);
        }
    }

    /** Brings the buttons back once the error dialog is gone. */
    static class DismissListener implements DialogInterface.OnDismissListener {
        private final GoProActivity activity;

        DismissListener(GoProActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            hideProgress(activity, false);
        }
    }

    /** Says why billing cannot be used; the purchase buttons then show "not initialized". */
    static class BillingSetupListener implements BillingHelper.SetupListener {
        private final GoProActivity activity;

        BillingSetupListener(GoProActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSetupFinished(int result) {
            // A successful setup shows nothing; a failure shows a dialog, and later purchase
            // attempts fall into the "not initialized" path.
            if (result != BillingHelper.OK) {
                showError(activity, R.string.error_iab_setup, result);
            }
        }
    }
}
