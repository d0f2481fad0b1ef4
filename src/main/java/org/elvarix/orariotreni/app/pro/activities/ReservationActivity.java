/*
 * Shows the booking site's mobile pages in a WebView to view or change a reservation. onCreate
 * reads the bundled CSS and script resources, wipes cookies and cache, configures the WebView with
 * its client, touch and download listeners, and then calls loadReservation. loadReservation picks
 * the first page from intent extras: a PNR with an email opens that trip's details. A web id opens
 * the details directly in ticket mode, and otherwise either posts the stored account's credentials
 * to the login endpoint or shows the login page. With neither, it opens the change-ticket page.
 * runScript prepends the bundled script to any call it runs in the page.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.CookieHandler;
import java.net.CookiePolicy;

import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.orariotreni.app.activities.WebTouchListener;
import org.elvarix.orariotreni.app.db.Accounts;
import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.net.FormBuilder;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.orariotreni.utils.RawResourceReader;
import org.elvarix.treni_lite.R;

import app.common.util.helpers.Analytics;

public class ReservationActivity extends ThemedActivity {

  /**
   * Read in onCreate; stays null if reading the raw resources throws.
   */
  String styleCss;
  /**
   * Prepended by runScript to every script run in the page.
   */
  String scriptJs;
  WebView webView;
  private Account account;
  /**
   * Chooses whether onCreateOptionsMenu puts a progress bar into the progress item.
   */
  boolean loading;
  /**
   * When true, a web id opens the trip details directly instead of going through the login step.
   */
  boolean ticketMode;

  final void loadReservation() {
    Intent intent = getIntent();
    String password = intent.getStringExtra("password");
    // Defaults to 0 when absent; only a positive id loads an account.
    long accountId = intent.getLongExtra("account", 0);
    String pnr = intent.getStringExtra("pnr");
    String webid = intent.getStringExtra("webid");

    if (accountId > 0) {
      account = Accounts.load(this, accountId, password);
    }

    String email = intent.getStringExtra("email");
    // An email extra wins; the account's stored email is used only when the extra is null or
    // empty.
    if ((email == null || email.isEmpty()) && account != null) {
      email = account.email;
    }

    // PNR lookup is checked first, so a web id is ignored whenever both a PNR and an email are
    // available.
    if (pnr != null && !pnr.isEmpty() && email != null && !email.isEmpty()) {
      webView.loadUrl(WebClient.rewriteUrl("https://www.prinolio.it/msite/#dettaglioViaggio?pnr=" + pnr + "&email=" + email));

    } else if (webid != null && !webid.isEmpty()){
      if (ticketMode) {
        webView.loadUrl(WebClient.rewriteUrl("https://www.prinolio.it/msite/#dettaglioViaggio/" + webid));

      } else if (account != null && account.username != null && !account.username.isEmpty()
              && account.password != null && !account.password.isEmpty()) {
        FormBuilder form = new FormBuilder();
        form.add("j_username", account.username);
        form.add("j_password", account.password);
        // The form is sent as the POST body under the fields j_username and j_password, converted
        // to bytes with the platform default charset.
        webView.postUrl(WebClient.rewriteUrl("https://www.prinolio.it/msite/api/users/login"), form.build().getBytes());

      } else {
        webView.loadUrl(WebClient.rewriteUrl("https://www.prinolio.it/msite/#login"));
      }

    } else {
      // Neither a usable PNR with email nor a web id was supplied.
      webView.loadUrl(WebClient.rewriteUrl("https://www.prinolio.it/msite/#modificaBiglietto"));
    }
  }

  // runs the given call in the page, after the bundled msite scripts
  final void runScript(String script) {
    // evaluateJavascript exists from KitKat on; older versions run the same code through a
    // javascript: URL.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      webView.evaluateJavascript(scriptJs + " " + script, null);
    } else {
      webView.loadUrl("javascript:" + scriptJs + " " + script);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reservation);

    try {
      // A failure is only printed; the fields stay null and the page still loads.
      styleCss = RawResourceReader.read(this, R.raw.style_msite);
      scriptJs = RawResourceReader.read(this, R.raw.scripts_msite);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Remote WebView debugging is switched on only for debuggable builds.
      if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(true);
      }
    }

    // CookieSyncManager must exist before CookieManager is used on older platform versions.
    CookieSyncManager.createInstance(this);
    CookieManager cookieManager = CookieManager.getInstance();
    // Starts each visit with no WebView cookies, so an earlier session cannot carry over.
    cookieManager.removeAllCookie();
    // Sets the process-wide default for java.net connections to refuse all cookies.
    CookieHandler.setDefault(new java.net.CookieManager(null, CookiePolicy.ACCEPT_NONE));

    webView = (WebView) findViewById(R.id.webview);
    // true also deletes disk-cached files, not just memory.
    webView.clearCache(true);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setSupportMultipleWindows(false);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setSupportZoom(true);
    webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    webSettings.setLoadWithOverviewMode(false);
    webSettings.setUseWideViewPort(true);
    webSettings.setDomStorageEnabled(true);

    webView.setWebViewClient(new ReservationWebViewClient(this));
    webView.setWebChromeClient(new WebChromeClient());
    webView.requestFocus(View.FOCUS_DOWN);
    webView.setOnTouchListener(new WebTouchListener(this));
    webView.setDownloadListener(new ReservationDownloadListener(this));

    Analytics.trackScreen("Change Reservation");

    // Runs last, after the WebView is fully configured.
    loadReservation();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.progress, menu);
    MenuItem progressItem = menu.findItem(R.id.progress);
    // A themed progress bar becomes the item's action view while loading; null removes it.
    if (loading) {
      MenuItemCompat.setActionView(progressItem, LayoutInflater.from(getSupportActionBar().getThemedContext()).inflate(R.layout.action_progressbar, null));
    } else {
      MenuItemCompat.setActionView(progressItem, null);
    }
    return super.onCreateOptionsMenu(menu);
  }

}
