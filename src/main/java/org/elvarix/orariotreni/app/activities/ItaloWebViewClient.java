package org.elvarix.orariotreni.app.activities;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import org.elvarix.orariotreni.net.WebClient;

/**
 * Italo's pages in the purchase screen: the login's return addresses start the search or tell
 * the login failed; on the fares of the search the user picks one (step 1, Next buys it); the
 * payment page is done in the site (step 4).
 */
class ItaloWebViewClient extends SiteWebViewClient {

    private final PurchaseItalo activity;

    ItaloWebViewClient(PurchaseItalo activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // the return addresses of the login form are not loaded: they only tell how the login went
        if (url.contains("?LoggedIn=true")) {
            activity.submitSearch();
            return true;
        }
        if (url.contains("?InvalidCredential=true")) {
            activity.showLoginFailed();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.progressVisible = true;
        activity.supportInvalidateOptionsMenu();
        activity.urlText.setText(WebClient.originalUrl(url));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        String page = WebClient.originalUrl(url);
        activity.progressVisible = false;
        activity.supportInvalidateOptionsMenu();
        activity.runScript(styleScript(activity.styleCss));
        if (page.contains("Mobile_Booking_Acquisto_Ricerca.aspx")) {
            activity.step = 1;
            // Next buys the fare that ItaloJsInterface reports
            activity.nextButton.setEnabled(false);
            activity.webContainer.setVisibility(View.VISIBLE);
            activity.runScript("listenToFares();");
        } else if (page.contains("Booking_Acquisto_Pagamento.aspx")) {
            activity.step = 4;
            activity.webContainer.setVisibility(View.VISIBLE);
        }
        activity.onPageLoaded(page);
    }
}
