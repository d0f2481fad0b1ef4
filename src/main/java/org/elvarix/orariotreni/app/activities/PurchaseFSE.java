/*
 * Runs a ticket purchase for FSE inside an embedded WebView, driven by a native login form with
 * account and payment spinners. onCreate loads a CSS and a JavaScript resource, clears cookies,
 * builds the login page and restores the last chosen spinner positions. nextClick validates the
 * selection, asking for an access code through ConfirmDialog when saved data needs it;
 * onKeyEntered then stores that code in ticketsKey and continues into submitLogin, which starts a
 * LoginTask. Helper objects built with this activity (PageClient, JsBridge, MainHandler,
 * WebTouchListener) share its fields, and onPageLoaded re-enables the form and injects saved card
 * data on the payment page through runScript.
 */
package org.elvarix.orariotreni.app.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.util.List;

import org.elvarix.orariotreni.adapters.TitledSpinnerAdapter;
import org.elvarix.orariotreni.app.db.Accounts;
import org.elvarix.orariotreni.app.db.PaymentMethods;
import org.elvarix.orariotreni.app.dialogs.ConfirmDialog;
import org.elvarix.orariotreni.app.dialogs.DialogCallback;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.db.PaymentMethod;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.utils.RawResourceReader;
import org.elvarix.treni_lite.R;
import app.common.util.helpers.Analytics;

/**
 * Listens to both spinners and receives the access code from ConfirmDialog as its DialogCallback.
 */
public class PurchaseFSE extends ThemedActivity implements AdapterView.OnItemSelectedListener,
        DialogCallback {

    ViewGroup pageContainer;
    WebView webView;
    /**
     * Holds a States value; nextClick acts only in States.LOGIN, which onCreate sets once the
     * login page is built.
     */
    private int mode;
    String styleCss;
    /**
     * Prepended to every script run by runScript; stays null if the raw resource could not be
     * read.
     */
    private String scriptsJs;
    TextView urlText;
    /**
     * Access code entered in ConfirmDialog, null until then; used to load saved accounts and
     * payment methods in full and to save accounts.
     */
    String ticketsKey;
    Button nextButton;
    private ViewGroup webContainer;
    /**
     * Controls the progress item shown by onCreateOptionsMenu; onPageLoaded clears it and rebuilds
     * the menu.
     */
    boolean loading;
    Solution outwardSolution;
    Solution returnSolution;
    View overlay;
    TextView overlayText;
    PaymentMethod selectedPayment;
    Account selectedAccount;
    /**
     * Cleared before each login submission and set through markSubmitted.
     */
    boolean submitted;

    /**
     * Built in the constructor with this activity, so it exists before onCreate runs.
     */
    final Handler handler;

    public PurchaseFSE() {
        // Stays INITIAL until onCreate finishes building the login page.
        mode = States.INITIAL;
        handler = new MainHandler(this);
    }

    // reads the value attribute of the input with the given name from an html page
    static String extractInputValue(String html, String name) {
        // The attribute must be written as value="..." inside the same tag as the name. Example:
        // for <input name="tok" value="abc"> and name "tok", the search goes back to the '<' of
        // that tag, finds value=, skips its 7 characters including the opening quote, and the
        // substring up to the next quote is abc.
        int start = html.indexOf("value=", html.lastIndexOf('<', html.indexOf("name=\"" + name + "\""))) + 7;
        return html.substring(start, html.indexOf('"', start));
    }

    /**
     * Does nothing when the layout has no overlay; a textRes of 0 clears the text instead of
     * setting one.
     */
    static void showOverlay(PurchaseFSE activity, int textRes) {
        if (activity.overlay != null) {
            activity.overlay.setVisibility(View.VISIBLE);
            if (textRes != 0) {
                activity.overlayText.setText(textRes);
            } else {
                activity.overlayText.setText(null);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // Looked up on every call because onConfigurationChanged replaces the layout and calls
        // this method again.
        webContainer = (ViewGroup) findViewById(R.id.vWeb);
        nextButton = (Button) findViewById(R.id.btNext);
        pageContainer = (ViewGroup) findViewById(R.id.pageContainer);
        urlText = (TextView) findViewById(R.id.tvUrl);

        // The WebView is created only once and reattached afterwards, so the loaded page and its
        // history survive configuration changes.
        if (webView == null) {
            webView = new WebView(this);
            webView.clearCache(true);
            // Reports a desktop browser user agent instead of the WebView default.
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/29.0.1547.76 Safari/537.36");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setUseWideViewPort(false);
            webView.setWebViewClient(new PageClient(this));
            webView.setWebChromeClient(new WebChromeClient());
            // Exposes JsBridge to page scripts under the global name orariotreni.
            webView.addJavascriptInterface(new JsBridge(this), "orariotreni");
            webView.requestFocus(View.FOCUS_DOWN);
            webView.setOnTouchListener(new WebTouchListener(this));
            CookieSyncManager.createInstance(webView.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Drops session cookies so the new WebView starts without a previous login session.
            cookieManager.removeSessionCookie();
        }

        ViewGroup vContainer = (ViewGroup) findViewById(R.id.webViewContainer);
        // Added as the first child of the container; onConfigurationChanged and onDestroy remove
        // it from this same container.
        vContainer.addView(webView, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote content debugging is switched on only for debuggable builds on API 19 and
            // later.
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    final void saveAccount(String username, String password) {
        // Looking up an existing account by username and type lets the save update it rather than
        // add a duplicate.
        Account account = Accounts.search(this, username, Account.TYPE_FSE, ticketsKey);
        if (account == null) {
            account = new Account();
        }
        account.type = Account.TYPE_FSE;
        account.username = username;
        account.password = password;
        Accounts.saveAccount(this, account, ticketsKey);
        Toast.makeText(this, R.string.account_saved, Toast.LENGTH_SHORT).show();
    }

    // called when a page has finished loading: re-enables the form and fills in the card data on the payment page
    static void onPageLoaded(PurchaseFSE activity, String url) {
        activity.loading = false;
        activity.supportInvalidateOptionsMenu();
        activity.nextButton.setEnabled(true);
        Analytics.setEnabledRecursive(activity.pageContainer, true);
        // Card data is injected only on the ipg-online payment host and only for a chosen credit
        // card method. Example: a card 1234, month 5, year 27 for A B produces setCreditCard(
        // '1234', 5, '27', 'A', 'B'); with the month inserted unquoted and unescaped.
        if (PurchasePrinolio.isHostOf(url, "www.ipg-online.com") && activity.selectedPayment != null
                && activity.selectedPayment.id >= 0L && activity.selectedPayment.type == PaymentMethod.TYPE_CREDITCARD) {
            activity.runScript("setCreditCard( '" + escapeJs(activity.selectedPayment.cardNumber) + "', "
                    + activity.selectedPayment.cardMonth + ", '" + escapeJs(activity.selectedPayment.cardYear) + "', '"
                    + escapeJs(activity.selectedPayment.firstName) + "', '" + escapeJs(activity.selectedPayment.lastName) + "');");
        }
    }

    // escapes a value for use inside a single-quoted javascript string
    private static String escapeJs(Object value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again. Example: O'Brien becomes O\'Brien; a null value becomes the text
        // null.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Returns false only when the chosen account lacks a username or password; on success the web
     * container is made visible. Without the account spinner, no credentials check is made.
     */
    private boolean validateLogin(String ticketsKey) {
        Spinner spAccount = (Spinner) pageContainer.findViewById(R.id.spAccount);
        Spinner spPayment = (Spinner) pageContainer.findViewById(R.id.spPayment);
        EditText etUser = ((EditText) pageContainer.findViewById(R.id.etUser));
        EditText etPass = ((EditText) pageContainer.findViewById(R.id.etPass));
        if (spPayment != null) {
            selectedPayment = (PaymentMethod) spPayment.getSelectedItem();
            // Only saved methods with a positive id are reloaded, and only when a key is given;
            // with a null key the spinner item is kept as it is.
            if (selectedPayment != null && selectedPayment.id > 0 && ticketsKey != null) {
                selectedPayment = PaymentMethods.load(this, selectedPayment.id, ticketsKey);
            }
        }
        if (spAccount != null) {
            selectedAccount = (Account) spAccount.getSelectedItem();
            // Saved accounts have a positive id and are loaded in full with the key. The manual
            // entry (type -1) is built from the text fields instead.
            if (selectedAccount.id > 0) {
                selectedAccount = Accounts.load(this, selectedAccount.id, ticketsKey);
            } else if (selectedAccount.type == -1) {
                selectedAccount = new Account();
                selectedAccount.type = Account.TYPE_FSE;
                selectedAccount.username = etUser.getText().toString().trim();
                selectedAccount.password = etPass.getText().toString().trim();
            }
            if (selectedAccount.username == null || selectedAccount.username.isEmpty() ||
                    selectedAccount.password == null || selectedAccount.password.isEmpty()) {
                Analytics.showMessage(this, 0, R.string.insert_username_password, null);
                return false;
            }
        }
        webContainer.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Lets helper objects flag the login as submitted; it always returns true.
     */
    static boolean markSubmitted(PurchaseFSE activity, boolean value) {
        activity.submitted = true;
        return true;
    }

    private void submitLogin() {
        // Clearing the flag first makes each LoginTask run start from an unsubmitted state.
        submitted = false;
        webContainer.setVisibility(View.VISIBLE);
        new LoginTask(this, false).execute();
    }

    final void runScript(String script) {
        // The resource library and the given call run together in one javascript: URL, so the
        // library code is evaluated before the call each time.
        webView.loadUrl("javascript:" + scriptsJs + " " + script);
    }

    static void hideOverlay(PurchaseFSE activity) {
        if (activity.overlay != null) {
            activity.overlay.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onKeyEntered(String accessCode) {
        // Kept so later account saves and loads use this code without asking again.
        ticketsKey = accessCode;
        if (validateLogin(accessCode)) {
            submitLogin();
        }
    }

    /**
     * Moves back in the WebView history only; does nothing when there is no earlier page.
     */
    public void backClick(View view) {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    }

    public void nextClick(View view) {
        switch (mode) {
            case States.LOGIN:
                // A non-empty encryption key preference means saved data is protected and needs
                // the access code.
                boolean stored = AppPreferences.getInstance(this).getEncryptionKey().length() > 0;
                Spinner spAccount = (Spinner) pageContainer.findViewById(R.id.spAccount);
                Spinner spPayment = (Spinner) pageContainer.findViewById(R.id.spPayment);
                EditText etUser = ((EditText) pageContainer.findViewById(R.id.etUser));
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // A failure to hide the keyboard is ignored so it cannot block the submission.
                    imm.hideSoftInputFromWindow(etUser.getWindowToken(), 0);
                } catch (Exception ignore) {
                }
                submitted = false;
                // The access code is asked for only when a stored password exists and a saved
                // account or payment method is chosen. Position 0 means the manual account or
                // the "none" payment.
                if (!stored || (spAccount.getSelectedItemPosition() <= 0 && spPayment.getSelectedItemPosition() <= 0)) {
                    if (validateLogin(null)) {
                        submitLogin();
                    }
                } else {
                    // The dialog returns the code through onKeyEntered, which validates and
                    // submits.
                    ConfirmDialog dialog = new ConfirmDialog(this, this);
                    dialog.show();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The WebView and the first page child are detached before setContentView and reattached
        // afterwards, so typed fields, spinner state and the loaded page survive. Example:
        // rotating while the browser is shown keeps it visible.
        boolean webVisible = webContainer.getVisibility() == View.VISIBLE;
        if (webView != null) {
            ViewGroup vContainer = (ViewGroup) findViewById(R.id.webViewContainer);
            vContainer.removeView(webView);
        }
        View child = null;
        if (pageContainer.getChildCount() > 0) {
            child = pageContainer.getChildAt(0);
            pageContainer.removeAllViews();
        }
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_purchase);
        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.tvOverlay);
        setupWebView();
        if (child != null) {
            pageContainer.addView(child);
        }
        if (webVisible) {
            webContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole purchase.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_purchase);

        outwardSolution = getIntent().getParcelableExtra("outwardSolution");
        returnSolution = getIntent().getParcelableExtra("returnSolution");

        // A read failure is only printed; the activity goes on with the fields left null.
        try {
            styleCss = RawResourceReader.read(this, R.raw.style_fse);
            scriptsJs = RawResourceReader.read(this, R.raw.scripts_fse);
        } catch (Exception error) {
            error.printStackTrace();
        }

        // clear cookies
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears WebView cookies left by an earlier purchase.
        cookieManager.removeAllCookie();

        // default cookie handler that accepts no cookies
        // This replaces the process-wide java.net handler, so other HTTP code in the app also
        // stops keeping cookies.
        CookieHandler.setDefault(new java.net.CookieManager(null, CookiePolicy.ACCEPT_NONE));

        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.tvOverlay);

        setupWebView();

        // Local value chosen for the page build; it is copied into the field only after the page
        // is set up.
        int mode = States.LOGIN;

        ((ScrollView) findViewById(R.id.scrollView)).scrollTo(0, 0);

        // Empties the page container before inflating the login layout.
        pageContainer.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(this);

        switch (mode) {
            case States.LOGIN: {
                pageContainer.addView(inflater.inflate(R.layout.purchase_fse_login, null));

                // populate trenitalia accounts spinner
                Spinner spAccount = (Spinner) findViewById(R.id.spAccount);
                // The manual entry is inserted at position 0 with type -1, which validateLogin and
                // onItemSelected rely on to recognise it.
                List<Account> accounts = Accounts.loadAccounts(this, Account.TYPE_FSE, null);
                Account localAccount = new Account();
                localAccount.type = -1;
                localAccount.username = getString(R.string.manual);
                accounts.add(0, localAccount);
                TitledSpinnerAdapter<Account> adapter = new TitledSpinnerAdapter<>(this, R.string.account, accounts);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spAccount.setAdapter(adapter);
                spAccount.setOnItemSelectedListener(this);
                int pos = AppPreferences.getInstance(this).getInt("fse_last_account", 0);
                // Clamps the saved position to the list size. Example: a saved position of 4 with
                // 3 entries selects position 2.
                spAccount.setSelection(Math.min(spAccount.getCount() - 1, pos));

                // populate payment methods spinner
                Spinner spPayment = (Spinner) findViewById(R.id.spPayment);
                // Credit card methods are listed, with the none entry at position 0 and type -1.
                List<PaymentMethod> methods = PaymentMethods.loadMethods(this, PaymentMethod.TYPE_CREDITCARD, null);
                PaymentMethod localMethod = new PaymentMethod();
                localMethod.name = getString(R.string.no_one);
                localMethod.type = -1;
                methods.add(0, localMethod);
                TitledSpinnerAdapter<PaymentMethod> pmAdapter = new TitledSpinnerAdapter<>(this, R.string.preferred_payment_method, methods);
                pmAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spPayment.setAdapter(pmAdapter);
                spPayment.setOnItemSelectedListener(this);
                pos = AppPreferences.getInstance(this).getInt("fse_last_payment", 0);
                spPayment.setSelection(Math.min(spPayment.getCount() - 1, pos));
                break;
            }
        }

        this.mode = mode;
        Analytics.trackScreen("Purchase FSE");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.purchase_ticket, menu);
        MenuItem item = menu.findItem(R.id.progress);
        // Shows the progress item while a page is loading; supportInvalidateOptionsMenu in
        // onPageLoaded calls this again to hide it.
        item.setVisible(loading);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Cookies are cleared and the WebView is detached from its container before destroy is
        // called.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        if (webView != null) {
            webView.stopLoading();
            ((ViewGroup) findViewById(R.id.webViewContainer)).removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.spAccount) {
            // Each selection is stored so onCreate can restore it next time.
            AppPreferences.getInstance(this).putInt("fse_last_account", position);
            View etAccount = pageContainer.findViewById(R.id.customAccount);
            // The username and password fields are shown only for the manual entry at position 0.
            etAccount.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        } else if (parent.getId() == R.id.spPayment) {
            AppPreferences.getInstance(this).putInt("fse_last_payment", position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.browser) {
            // Toggles the web container between shown and hidden.
            webContainer.setVisibility(webContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        if (item.getItemId() == R.id.help) {
            UserGuide.start(this, "purchase_fse");
        }
        return super.onOptionsItemSelected(item);
    }

    public void refreshClick(View view) {
        if (webView != null) {
            // Stops any load in progress before reloading the current page.
            webView.stopLoading();
            webView.reload();
        }
    }

    public void saveAccountClick(View view) {
        EditText etUser = ((EditText) pageContainer.findViewById(R.id.etUser));
        EditText etPass = ((EditText) pageContainer.findViewById(R.id.etPass));
        String username = etUser.getText().toString().trim();
        String password = etPass.getText().toString().trim();
        // Both fields are trimmed, so input of only spaces counts as empty.
        if (username.isEmpty() || password.isEmpty()) {
            Analytics.showMessage(this, 0, R.string.insert_username_password, null);
            return;
        }
        boolean stored = !AppPreferences.getInstance(this).getEncryptionKey().isEmpty();
        // With a stored password and no code entered yet, the account is saved only after the
        // ConfirmDialog callback supplies the code; otherwise it is saved right away with the
        // current key.
        if (stored && ticketsKey == null) {
            ConfirmDialog dialog = new ConfirmDialog(this,
                    new AccountSaveCallback(this, username, password));
            dialog.show();
        } else {
            saveAccount(username, password);
        }
    }
}
