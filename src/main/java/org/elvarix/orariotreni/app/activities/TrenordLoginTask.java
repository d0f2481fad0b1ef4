package org.elvarix.orariotreni.app.activities;

import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.orariotreni.net.FormBuilder;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.orariotreni.net.WebResponse;
import org.elvarix.orariotreni.utils.TimeFormatter;
import org.elvarix.treni_lite.R;

import app.common.util.helpers.Analytics;

/**
 * Finds the journey's first train in the Trenord site's ticket search, then opens the site's
 * login page (TrenordWebViewClient fills it in), which goes on to that train's ticket. Without the
 * train the login goes on to the search itself. When the site cannot be reached it tries once more
 * (retry false), then says so.
 */
class TrenordLoginTask extends AsyncTask<Void, Void, String> {

    static final String SITE = "https://store.trenord.it/";

    private final PurchaseTrenord activity;
    private final boolean retry;

    TrenordLoginTask(PurchaseTrenord activity, boolean retry) {
        this.activity = activity;
        this.retry = retry;
    }

    void start(Void... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected void onPreExecute() {
        PurchaseTrenord.showSearchingOverlay(activity, 0);
    }

    /** The site's address of the train's ticket, "" when the search has no such train, null when the site gave no answer. */
    @Override
    protected String doInBackground(Void... params) {
        Solution solution = activity.getOutwardSolution();
        Trip first = solution.trips.get(0);
        WebClient client = new WebClient();
        try {
            WebResponse search = client.get(SITE + "acquisto");
            if (search == null || search.getStatusCode() != 200) {
                return null;
            }
            FormBuilder form = new FormBuilder();
            form.add("__VIEWSTATE", PurchaseTrenord.extractViewState(search.getBody()));
            form.add("Partenza", PurchaseTrenord.toTrenordStationName(first.from));
            form.add("Arrivo", PurchaseTrenord.toTrenordStationName(solution.trips.get(solution.trips.size() - 1).to));
            form.add("Data", TimeFormatter.formatDate(first.departureTime));
            form.add("Ora", TimeFormatter.formatTime(first.departureTime));
            WebResponse results = client.post(SITE + "acquisto", form);
            if (results == null || results.getStatusCode() != 200) {
                return null;
            }
            return PurchaseTrenord.findFirstGroup(results.getBody(),
                    "<a class=\"solution\" href=\"([^\"]*)\">[^<]*\\b" + Pattern.quote(first.train.name) + "\\b");
        } catch (RuntimeException noSearchForm) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String ticket) {
        PurchaseTrenord.hideOverlay(activity);
        if (ticket == null) {
            if (!retry) {
                new TrenordLoginTask(activity, true).start();
            } else {
                Analytics.showMessage(activity, 0, R.string.error_site_unreachable, null);
            }
            return;
        }
        if (ticket.isEmpty()) {
            Analytics.showMessage(activity, 0, R.string.error_solution_not_found, null);
        }
        try {
            String back = URLEncoder.encode("/" + (ticket.isEmpty() ? "acquisto" : ticket), "UTF-8");
            activity.webView.loadUrl(WebClient.rewriteUrl(SITE + "login?ReturnUrl=" + back));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
