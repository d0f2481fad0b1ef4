package org.elvarix.orariotreni.app.activities;

import android.os.AsyncTask;
import android.view.View;

import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.net.NetworkException;
import org.elvarix.orariotreni.net.PrinolioSearch;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.treni_lite.R;

import app.common.util.helpers.Analytics;

/**
 * Finds the journey of the Trenitalia screen on the site (PrinolioSearch) and opens its ticket
 * page in the web view; a journey the site does not sell, or no answer, ends with a message.
 */
class SubmitPurchaseTask extends AsyncTask<PurchaseRequest, Void, String> {

    private final PurchasePrinolio activity;
    /** The login chosen in the form, read before the task leaves the main thread. */
    private final Account account;
    private int error;

    SubmitPurchaseTask(PurchasePrinolio activity) {
        this.activity = activity;
        this.account = activity.account;
    }

    @Override
    protected void onPreExecute() {
        activity.purchasing = true;
        activity.supportInvalidateOptionsMenu();
        activity.nextButton.setEnabled(false);
        activity.showOverlay(R.string.searching_solution);
    }

    @Override
    protected String doInBackground(PurchaseRequest... requests) {
        PurchaseRequest request = requests[0];
        try {
            String form = new PrinolioSearch(request.adults, request.boys, request.solutionsType)
                    .ticketForm(request.departure, request.arrival, request.outwardSolution, request.returnSolution, account);
            error = R.string.error_solution_not_found;
            return form;
        } catch (NetworkException e) {
            error = R.string.error_site_unreachable;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String form) {
        if (activity.isFinishing()) {
            return;
        }
        activity.purchasing = false;
        activity.supportInvalidateOptionsMenu();
        activity.hideOverlay();
        if (form == null) {
            activity.errorMessage = activity.getString(error);
            activity.nextButton.setEnabled(true);
            Analytics.showMessage(activity, 0, activity.errorMessage, null);
        } else {
            activity.webContainerView.setVisibility(View.VISIBLE);
            activity.webView.postUrl(WebClient.rewriteUrl(PrinolioSearch.TICKET_URL), form.getBytes());
        }
    }
}
