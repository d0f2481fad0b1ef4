package org.elvarix.orariotreni.app.activities;

import android.os.AsyncTask;

import java.nio.charset.StandardCharsets;

import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.orariotreni.net.FormBuilder;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.orariotreni.net.WebResponse;
import org.elvarix.orariotreni.utils.TimeFormatter;
import org.elvarix.treni_lite.R;

import app.common.util.helpers.Analytics;

/**
 * Logs in on the FSE site: reads the token of its login form, then the web view posts the form
 * with the chosen account, asking the site to go on to its search for the journey. When the site
 * cannot be reached it tries once more (retry false), then says so.
 */
class LoginTask extends AsyncTask<Void, Void, String> {

    static final String LOGIN_URL = "https://biglietteria.fseonline.it/login";

    private final PurchaseFSE activity;
    private final boolean retry;

    LoginTask(PurchaseFSE activity, boolean retry) {
        this.activity = activity;
        this.retry = retry;
    }

    @Override
    protected void onPreExecute() {
        PurchaseFSE.showOverlay(activity, R.string.login);
    }

    /** The token of the login form, null when the site gave no login form. */
    @Override
    protected String doInBackground(Void... params) {
        WebResponse page = new WebClient().get(LOGIN_URL);
        if (page == null || page.getStatusCode() != 200) {
            return null;
        }
        try {
            return PurchaseFSE.extractInputValue(page.getBody(), "_token");
        } catch (RuntimeException noForm) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String token) {
        if (token == null) {
            if (!retry) {
                new LoginTask(activity, true).execute();
            } else {
                PurchaseFSE.hideOverlay(activity);
                Analytics.showMessage(activity, 0, R.string.error_site_unreachable, null);
            }
            return;
        }
        FormBuilder form = new FormBuilder();
        form.add("_token", token);
        form.add("username", activity.selectedAccount.username);
        form.add("password", activity.selectedAccount.password);
        form.add("redirect", "ricerca?" + search(activity.outwardSolution, activity.returnSolution));
        PurchaseFSE.markSubmitted(activity, true);
        activity.webView.postUrl(WebClient.rewriteUrl(LOGIN_URL), form.build().getBytes(StandardCharsets.UTF_8));
    }

    /** The site's search for the journey: stations, day and hour, and those of the return. */
    static String search(Solution outward, Solution back) {
        Trip first = outward.trips.get(0);
        FormBuilder query = new FormBuilder();
        query.add("da", first.from);
        query.add("a", outward.trips.get(outward.trips.size() - 1).to);
        query.add("data", TimeFormatter.formatDate(first.departureTime));
        query.add("ora", TimeFormatter.formatTime(first.departureTime));
        if (back != null) {
            query.add("ritorno", TimeFormatter.formatDate(back.trips.get(0).departureTime));
            query.add("oraRitorno", TimeFormatter.formatTime(back.trips.get(0).departureTime));
        }
        return query.build();
    }
}
