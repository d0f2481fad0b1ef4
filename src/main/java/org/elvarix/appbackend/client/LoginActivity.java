/*
 * Signs the user in to the app backend through either Google Sign-In or a Facebook OAuth dialog
 * shown in an embedded WebView, and turns the outcome into a SessionRequest. On the Google path,
 * onClick launches the sign-in intent with request code 16, and onActivityResult sends the
 * account's id token, display name and photo URL if sign-in succeeds. On the Facebook path,
 * onClick loads the dialog with a fresh random state, MyViewClient catches the redirect to the
 * local address, and handleRedirect checks that state before sending the returned code. Both paths
 * show a progress dialog and hand their request to a new BackendSession.
 */
package org.elvarix.appbackend.client;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import helper.ui.dialog.util.DialogUtils;
import org.elvarix.appbackend.client.model.SessionRequest;
import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.treni_lite.R;

public class LoginActivity extends ThemedActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Auto-managed by this activity, so it connects and disconnects with the activity lifecycle
     * and reports connection failures to onConnectionFailed.
     */
    private GoogleApiClient googleClient;
    /**
     * Holds the latest session exchange. handleRedirect starts a new one only while this is null
     * or finished, so repeated redirects do not launch parallel exchanges.
     */
    BackendSession sessionTask;
    ProgressDialog progressDialog;
    /**
     * Random value sent as the state in the Facebook dialog URL. A redirect is accepted only if
     * its state equals this value.
     */
    String oauthState;
    /**
     * Set to facebook when that dialog opens, then copied into the request that handleRedirect
     * builds.
     */
    String oauthProvider;

    WebView webView;
    View progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        setContentView(R.layout.backend_dialog_login);

        // LOGIN WITH GOOGLE

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken("YOUR_GOOGLE_SERVER_CLIENT_ID")
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // LOGIN WITH FACEBOOK

        CookieManager.getInstance().removeAllCookie();
        // The WebView cookies were wiped just above, and the default java.net handler is now
        // replaced with one that accepts no cookies.
        CookieHandler.setDefault(new java.net.CookieManager(null, CookiePolicy.ACCEPT_NONE));

        webView = (WebView) findViewById(R.id.webView);
        // Clears saved form entries and the cache, including files on disk, before the dialog is
        // ever loaded.
        webView.clearFormData();
        webView.clearCache(true);

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportMultipleWindows(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Turns on the ability the JavaScript opens windows automatically
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Disable zooming (initial scale [overview] and fit layout [wideviewport])
        settings.setSupportZoom(false);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);

        webView.requestFocus(View.FOCUS_DOWN);
        // On touch down or up, the WebView takes focus if it does not already have it. Returning
        // false leaves the event to the WebView's own handling.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        // MyViewClient watches page loads for the OAuth redirect, and the plain WebChromeClient
        // gives the page default browser-chrome handling.
        webView.setWebViewClient(new MyViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // OTHER

        Button btGoogle = (Button) findViewById(R.id.btLoginGoogle);
        Button btFacebook = (Button) findViewById(R.id.btLoginFacebook);
        btGoogle.setOnClickListener(this);
        btFacebook.setOnClickListener(this);

        progressView = findViewById(R.id.progress);

        // Result stays RESULT_CANCELED unless a later step changes it, so backing out reads as no login.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == 16) {
            // Only results for request code 16, the code onClick uses for the Google intent, reach
            // this point. The returned intent is parsed into a sign-in result.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d("OrarioTreni", "handleSignInResult:" + result.isSuccess());
            // A failed or cancelled sign-in does nothing here, so the activity result stays
            // RESULT_CANCELED.
            if (result.isSuccess()) {
                // Signed in successfully, exchange the account token for a backend session.
                GoogleSignInAccount acct = result.getSignInAccount();
                Log.d("OrarioTreni", acct.getEmail());

                SessionRequest r = new SessionRequest();
                r.oauthProvider = "google";
                // The id token was requested through requestIdToken in onCreate, and it is sent in
                // place of an OAuth code.
                r.idToken = acct.getIdToken();
                r.name = acct.getDisplayName();
                // The photo URL can be null, so it is converted to a string only when it is
                // present.
                r.photoUrl = acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : null;

                progressDialog = ProgressDialog.show(this, getString(R.string.login), getString(R.string.loading));
                sessionTask = new BackendSession(this, this);
                sessionTask.start(new SessionRequest[]{r});
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btLoginGoogle:
                // Opens the Google sign-in screen, whose result returns through onActivityResult
                // with code 16.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleClient);
                startActivityForResult(signInIntent, 16);
                break;
            case R.id.btLoginFacebook:
                // Each click makes a new random state, so a redirect carrying the state of an
                // earlier dialog is rejected.
                oauthState = UUID.randomUUID().toString();
                oauthProvider = "facebook";
                // The redirect_uri must stay equal to the prefix MyViewClient checks, or the
                // redirect is never caught.
                String url = String.format("https://m.facebook.com/dialog/oauth?client_id=%s&state=%s&" +
                                "scope=email&redirect_uri=http://localhost/", "YOUR_FACEBOOK_APP_ID", oauthState);
                webView.loadUrl(WebClient.rewriteUrl(url));
                // The WebView stays visible until MyViewClient sees the redirect and hides it.
                webView.setVisibility(View.VISIBLE);
                break;
        }
    }

    // Checks the OAuth state of the redirect URL and exchanges its code for a backend session
    private void handleRedirect(String url) {
        if (sessionTask == null || sessionTask.isFinished()) {
            Matcher matcherState = Pattern.compile("state=(.*?)(#|&|$)").matcher(url);
            // Each check that fails shows the generic error dialog and leaves sessionTask
            // unchanged.
            if (!matcherState.find()) {
                DialogUtils.showDialog(this, 0, R.string.error_generic, null);
            } else if (!matcherState.group(1).equals(oauthState)) {
                DialogUtils.showDialog(this, 0, R.string.error_generic, null);
            } else {
                Matcher matcher = Pattern.compile("code=(.*?)(#|&|$)").matcher(url);
                if (!matcher.find()) {
                    DialogUtils.showDialog(this, 0, R.string.error_generic, null);
                } else {
                    String code = matcher.group(1);
                    SessionRequest r = new SessionRequest();
                    r.oauthProvider = oauthProvider;
                    // Only the provider and the raw code are sent, and no token is read from the
                    // URL here.
                    r.oauthCode = code;
                    progressDialog = ProgressDialog.show(this, getString(R.string.login), getString(R.string.loading));
                    sessionTask = new BackendSession(this, this);
                    sessionTask.start(new SessionRequest[]{r});
                }
            }
        }
    }

    /**
     * Hides the WebView and passes the URL on as soon as a page load starts at the local redirect
     * address. Other URLs load normally.
     */
    private class MyViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            // the OAuth dialog redirects to the local address once the user has answered
            if (url.startsWith("http://localhost/")) {
                // Only the redirect URL is needed, so the view is hidden as soon as that load
                // starts.
                webView.setVisibility(View.GONE);
                handleRedirect(url);
            }
        }

    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        DialogUtils.showDialog(this, 0, R.string.login_failed, null);
    }
}
