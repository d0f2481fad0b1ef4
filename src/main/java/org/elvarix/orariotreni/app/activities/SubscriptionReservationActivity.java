/*
 * Hosts a reservation web page in one WebView that is created once and reused across layout
 * rebuilds. onCreate clears all cookies, then calls setupWebView. On a configuration change, the
 * WebView and any page view are detached, the layout is inflated again and setupWebView runs a
 * second time; it skips rebuilding because webView is already set, and the views are re-attached.
 * onDestroy clears cookies and tears the WebView down.
 */
package org.elvarix.orariotreni.app.activities;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.net.CookieHandler;
import java.net.CookiePolicy;

import org.elvarix.treni_lite.R;

public class SubscriptionReservationActivity extends ThemedActivity {

    /**
     * Read only by onCreateOptionsMenu, where it decides whether the progress item is shown.
     */
    boolean loading;

    private WebView webView;
    ViewGroup pageContainer;
    TextView urlView;
    Button nextButton;
    private ViewGroup webLayout;

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webLayout = (ViewGroup)findViewById(R.id.vWeb);
        webLayout.getVisibility();
        nextButton = (Button)findViewById(R.id.btNext);
        pageContainer = (ViewGroup)findViewById(R.id.pageContainer);
        urlView = (TextView)findViewById(R.id.tvUrl);

        if (webView == null) {
            webView = new WebView(this);
            webView.clearFormData();
            webView.clearCache(true);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(false);
            settings.setSupportMultipleWindows(false);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportZoom(false);
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            settings.setLoadWithOverviewMode(false);
            settings.setUseWideViewPort(false);
            settings.setBlockNetworkImage(true);

            webView.setWebViewClient(new PageWebViewClient(this));
            webView.setWebChromeClient(new WebChromeClient());
            webView.addJavascriptInterface(new OrariotreniJsInterface(this), "orariotreni");
            webView.requestFocus(View.FOCUS_DOWN);
            webView.setOnTouchListener(new WebTouchListener(this));
            CookieSyncManager.createInstance(webView.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Clearing session cookies when the WebView is built means it starts without a session
            // left over from earlier.
            cookieManager.removeSessionCookie();
        }

        ViewGroup parent = (ViewGroup)findViewById(R.id.webViewContainer);
        parent.addView(webView, 0);

        // Remote debugging of web contents is turned on only in debuggable builds on API 19 or
        // later, where this static method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    public void backClick(View v) {
        // Goes back only within the WebView's own history; on the first page it does nothing.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Visibility is saved before re-inflating, because the new vWeb starts with whatever
        // visibility the layout XML gives it.
        boolean webViewVisible = webLayout.getVisibility() == View.VISIBLE;
        View page = null;

        if (webView != null) {
            ViewGroup parent = (ViewGroup)findViewById(R.id.webViewContainer);
            // The WebView is detached before setContentView so setupWebView can add this same
            // instance to the new container.
            parent.removeView(webView);
        }

        if (pageContainer.getChildCount() > 0) {
            // Only the first child is kept, and it is re-added to the new pageContainer after the
            // layout swap.
            page = pageContainer.getChildAt(0);
            pageContainer.removeAllViews();
        }

        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_purchase);
        setupWebView();

        if (page != null) {
            pageContainer.addView(page);
        }
        if (webViewVisible) {
            webLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_purchase);

        try {
            org.elvarix.orariotreni.utils.RawResourceReader.read(this, R.raw.style_prinolio);
            org.elvarix.orariotreni.utils.RawResourceReader.read(this, R.raw.scripts_prinolio);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        // Java's own cookie handler rejects every cookie, separately from the WebView
        // CookieManager, which accepts them.
        CookieHandler.setDefault(new java.net.CookieManager(null, CookiePolicy.ACCEPT_NONE));

        setupWebView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.progress, menu);
        // The progress item follows loading each time the menu is created.
        menu.findItem(R.id.progress).setVisible(loading);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        CookieManager.getInstance().removeAllCookie();
        if (webView != null) {
            // Loading is stopped and the WebView is removed from the hierarchy before destroy is
            // called on it.
            webView.stopLoading();
            ((ViewGroup)findViewById(R.id.webViewContainer)).removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    public void refreshClick(View v) {
        if (webView != null) {
            webView.stopLoading();
            // stopLoading cancels any load still in progress so that reload starts fresh.
            webView.reload();
        }
    }

}
