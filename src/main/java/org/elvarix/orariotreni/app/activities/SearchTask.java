/*
 * Searches the site for the journey off the main thread and opens its ticket page. onPreExecute
 * marks the screen as searching, disables the next button and shows an overlay. doInBackground
 * builds the ticket form with PrinolioSearch. onPostExecute either shows an error and enables the
 * button again, or posts the form to the ticket URL in the web view. The error field carries the
 * message id from the background thread to onPostExecute. An AsyncTask runs only once, so start
 * must be called once per instance.
 */
package org.elvarix.orariotreni.app.activities;

import android.os.AsyncTask;
import android.view.View;

import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.orariotreni.net.NetworkException;
import org.elvarix.orariotreni.net.PrinolioSearch;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.treni_lite.R;

import app.common.util.helpers.Analytics;

/**
 * SubmitPurchaseTask of the Trenitalia "msite" screen: finds the journey on the site and opens its
 * ticket page in the web view, or tells why not.
 */
class SearchTask extends AsyncTask<SearchTask.SearchRequest, Void, String> {

    /** The passengers, the journey (returnSolution null for one way) and the stations searched. */
    static class SearchRequest {
        int adults;
        int boys;
        Timetable.SolutionsType solutionsType;
        Solution outward;
        Solution returnSolution;
        String departure;
        String arrival;
    }

    private final PurchasePrinolioMsite activity;
    private final Account account;
    private int error;

    SearchTask(PurchasePrinolioMsite activity) {
        this.activity = activity;
        // The account reference is taken on the main thread when the task is built, so a later
        // reassignment of activity.account does not reach the running search.
        this.account = activity.account;
    }

    void start(SearchRequest request) {
        execute(request);
    }

    @Override
    protected void onPreExecute() {
        activity.searching = true;
        activity.nextButton.setEnabled(false);
        activity.showOverlay(R.string.searching_solution);
    }

    @Override
    protected String doInBackground(SearchRequest... requests) {
        SearchRequest request = requests[0];
        try {
            String form = new PrinolioSearch(request.adults, request.boys, request.solutionsType)
                    .ticketForm(request.departure, request.arrival, request.outward, request.returnSolution, account);
            // This is set before returning even on success; onPostExecute reads it only when the
            // form is null, which means the site sells no such journey.
            error = R.string.error_solution_not_found;
            return form;
        } catch (NetworkException e) {
            // A null result with this id separates "no answer" from "not found".
            error = R.string.error_site_unreachable;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String form) {
        // Once the activity is finishing, no view is touched.
        if (activity.isFinishing()) {
            return;
        }
        activity.searching = false;
        activity.hideOverlay();
        if (form == null) {
            activity.lastMessage = activity.getString(error);
            activity.nextButton.setEnabled(true);
            Analytics.showMessage(activity, 0, activity.lastMessage, null);
        } else {
            activity.webContainer.setVisibility(View.VISIBLE);
            // The form is sent as the body of a POST to the ticket URL after rewriteUrl, so the
            // page loads from the configured server.
            activity.webView.postUrl(WebClient.rewriteUrl(PrinolioSearch.TICKET_URL), form.getBytes());
        }
    }
}
