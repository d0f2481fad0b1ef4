/*
 * Runs a ticket purchase through a mobile web site inside an embedded WebView, alongside a native
 * form for passenger counts, login account and payment method. onCreate loads a stylesheet and a
 * script bundle from raw resources, clears cookies, builds the views and fills the spinners with
 * stored records plus fixed entries. nextClick, or onKeyEntered once ConfirmDialog supplies a key,
 * runs prepareSubmission and then searchSolutions, which passes a SearchRequest to SearchTask.
 * onPageLoaded, given the URL of a finished page, runs the script bundle with page-specific calls,
 * such as filling card fields on payment hosts, and reveals the web container. One WebView
 * instance is kept across configuration changes and destroyed in onDestroy.
 */
package org.elvarix.orariotreni.app.activities;

import android.annotation.SuppressLint;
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
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.List;

import org.elvarix.orariotreni.adapters.TitledSpinnerAdapter;
import org.elvarix.orariotreni.app.db.Accounts;
import org.elvarix.orariotreni.app.db.PaymentMethods;
import org.elvarix.orariotreni.app.dialogs.ConfirmDialog;
import org.elvarix.orariotreni.app.dialogs.DialogCallback;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.utils.RawResourceReader;
import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.db.PaymentMethod;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.treni_lite.R;
import app.common.util.helpers.Analytics;

public class PurchasePrinolioMsite extends PurchaseBaseActivity implements AdapterView.OnItemSelectedListener, DialogCallback {

    ViewGroup webContainer;
    ViewGroup pageContainer;
    WebView webView;
    /**
     * Loaded in onCreate; before Honeycomb a second stylesheet is appended to it.
     */
    String cssStyle;
    String found;
    String lastMessage;
    int adultCount;
    int boyCount;
    TextView urlText;
    Button nextButton;
    boolean helpShown;
    boolean helpAcknowledged;
    boolean webWasVisible;
    boolean loading;
    boolean searching;
    boolean passwordRequested;
    boolean cardSubmitted;
    Timetable.SolutionsType solutionsType;
    /**
     * The full script bundle, which runScript puts in front of every call so its functions exist
     * in whichever page is loaded.
     */
    private String scriptSource;
    View overlay;
    TextView overlayText;
    private View.OnClickListener helpClickListener = new MsiteHelpClickListener(this);
    private View.OnClickListener childrenHelpListener = new MsiteChildrenHelpClickListener(this);
    final Handler uiHandler = new MsiteUiHandler(this);

    /**
     * Reuses the stored account with the same username and type when one exists, so saving the
     * same user again updates that record rather than adding a second one. It searches and saves
     * with ticketsKey as last set.
     */
    private void storeAccount(String username, String password) {
        Account account = Accounts.search(this, username, Account.TYPE_TRENITALIA, ticketsKey);
        if (account == null) account = new Account();
        account.type = Account.TYPE_TRENITALIA;
        account.username = username;
        account.password = password;
        Accounts.saveAccount(this, account, ticketsKey);
        Toast.makeText(this, R.string.account_saved, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing until onCreate has looked up the overlay view. A textRes of 0 clears the text
     * instead of being passed to setText as a resource id.
     */
    void showOverlay(int textRes) {
        if (overlay != null) {
            overlay.setVisibility(View.VISIBLE);
            if (textRes != 0) {
                overlayText.setText(textRes);
            } else {
                overlayText.setText(null);
            }
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // String.valueOf turns null into the text "null". Backslashes are doubled before quotes
        // are escaped, so the added escapes are not doubled again; O'Brien becomes O\'Brien.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Resets loading and invalidates the menu, so onCreateOptionsMenu hides the progress item. It
     * then re-enables the form before the page-specific steps below.
     */
    void onPageLoaded(String url) {
        loading = false;
        supportInvalidateOptionsMenu();
        nextButton.setEnabled(true);
        Analytics.setEnabledRecursive(pageContainer, true);
        // On the ticket creation page, Next stays disabled and the bundle's functions adjust the
        // date input and watch for passenger refreshes.
        if (url.contains("createTicket.do")) {
            nextButton.setEnabled(false);
            runScript("fixDateInput();listenToPassengerRefresh();");
            // Without a stored login, continue as an unregistered user
            if (account == null || account.password == null || account.password.isEmpty()) {
                // This click is sent without the script bundle, so it relies only on the page's
                // own jQuery.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("$('#nonSonoRegistrato')[0].click();", null);
                } else {
                    webView.loadUrl("javascript:" + "$('#nonSonoRegistrato')[0].click();");
                }
            }
        }
        // The card-filling branches match by host through isHostOf, while the other payment sites
        // below are matched by a substring of the URL.
        if (PurchasePrinolio.isHostOf(url, "unicredito.it")) {
            if (paymentMethod != null && paymentMethod.id >= 0 && paymentMethod.type == PaymentMethod.TYPE_CREDITCARD) {
                // Keeps the last two digits of a four-digit year, for example 2027 becomes "27",
                // so cardYear must have at least three digits.
                String year = String.valueOf(paymentMethod.cardYear).substring(2);
                // cardType indexes the five codes, so it must be 0 to 4; for example 1 sends
                // "MAST". The month goes in as a bare number here but as a quoted string in
                // setCreditCardNew.
                runScript("setCreditCard('" + (new String[]{"VISA", "MAST", "AMEX", "DINE", "MAES"})[paymentMethod.cardType]
                        + "', '" + escapeJs(paymentMethod.cardNumber) + "', " + paymentMethod.cardMonth + ", '" + year + "', '"
                        + escapeJs(paymentMethod.firstName) + "', '" + escapeJs(paymentMethod.lastName) + "');");
            }
            webContainer.setVisibility(View.VISIBLE);
        }
        if (PurchasePrinolio.isHostOf(url, "europsl.eu")) {
            if (paymentMethod != null && paymentMethod.id >= 0 && paymentMethod.type == PaymentMethod.TYPE_CREDITCARD) {
                String year = String.valueOf(paymentMethod.cardYear).substring(2);
                runScript("setCreditCardNew('" + escapeJs(paymentMethod.cardNumber) + "', '" + paymentMethod.cardMonth + "', '" + year + "', '"
                        + escapeJs(paymentMethod.firstName) + "', '" + escapeJs(paymentMethod.lastName) + "');");
            }
            webContainer.setVisibility(View.VISIBLE);
        }
        if (url.contains("paypal.com")) {
            webContainer.setVisibility(View.VISIBLE);
        }
        if (url.contains("bemoov.it")) {
            webContainer.setVisibility(View.VISIBLE);
        }
        if (url.contains("masterpass.com")) {
            webContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the spinner choices into paymentMethod and account, and returns false only when a
     * manual login has an empty field. A record chosen with an id above 0 is reloaded in full
     * using the key; without a key the spinner item is used as it is.
     */
    private boolean prepareSubmission(String ticketsKey) {
        Spinner spAccount = (Spinner) pageContainer.findViewById(R.id.spAccount);
        Spinner spPayment = (Spinner) pageContainer.findViewById(R.id.spPayment);
        EditText etUser = (EditText) pageContainer.findViewById(R.id.etUser);
        EditText etPass = (EditText) pageContainer.findViewById(R.id.etPass);
        if (spPayment != null) {
            paymentMethod = (PaymentMethod) spPayment.getSelectedItem();
            if (paymentMethod != null && paymentMethod.id > 0 && ticketsKey != null) {
                paymentMethod = PaymentMethods.load(this, paymentMethod.id, ticketsKey);
            }
        }
        if (paymentMethod != null && paymentMethod.type == PaymentMethod.TYPE_PAYPAL) {
            // Presets the PayPal login email as a cookie for the web session, so the PayPal page
            // opens with this method's username.
            android.webkit.CookieManager.getInstance().setCookie("paypal.com", "login_email=" + URLEncoder.encode(paymentMethod.username) + "; Domain=.paypal.com; Path=/; Expires=Sat, 01 Jan 2050 15:00:00 GMT; HttpOnly; Secure");
        }
        if (spAccount != null) {
            account = (Account) spAccount.getSelectedItem();
            // account is dereferenced without a null check; the spinner always holds at least the
            // two fixed entries from onCreate. A stored account (id above 0) is reloaded with the
            // key, the Manual entry (type -1) is built from the text fields, and the no-login
            // entry (type -2) is kept unchanged.
            if (account.id > 0) {
                account = Accounts.load(this, account.id, ticketsKey);
            } else if (account.type == -1) {
                account = new Account();
                account.type = Account.TYPE_TRENITALIA;
                account.username = etUser.getText().toString().trim();
                account.password = etPass.getText().toString().trim();
                if (account.username == null || account.username.length() == 0 || account.password == null || account.password.length() == 0) {
                    Analytics.showMessage(this, 0, R.string.insert_username_password, null);
                    return false;
                }
            }
        }
        // Reached only when validation passes, so the web view is shown just as the search begins.
        webContainer.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Every call re-sends the whole bundle. KitKat and later use evaluateJavascript, and older
     * versions load a javascript: URL.
     */
    final void runScript(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(scriptSource + " " + script, null);
        } else {
            webView.loadUrl("javascript:" + scriptSource + " " + script);
        }
    }

    void hideOverlay() {
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onCreate and onConfigurationChanged. The WebView is built only the first time,
     * so its page and history survive a layout rebuild. It is added at index 0 of the new
     * container each time, so it must first be removed from the old parent.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        webContainer = (ViewGroup) findViewById(R.id.vWeb);
        webWasVisible = webContainer.getVisibility() == View.VISIBLE;
        nextButton = (Button) findViewById(R.id.btNext);
        pageContainer = (ViewGroup) findViewById(R.id.pageContainer);
        urlText = (TextView) findViewById(R.id.tvUrl);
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
            settings.setBlockNetworkImage(false);
            webView.setWebViewClient(new MsiteWebViewClient(this));
            webView.setWebChromeClient(new WebChromeClient());
            // Exposes the bridge to page scripts as window.orariotreni.
            webView.addJavascriptInterface(new MsiteJsBridge(this), "orariotreni");
            webView.requestFocus(View.FOCUS_DOWN);
            webView.setOnTouchListener(new MsiteWebTouchListener(this));
            android.webkit.CookieSyncManager.createInstance(webView.getContext());
            android.webkit.CookieManager cm = android.webkit.CookieManager.getInstance();
            cm.setAcceptCookie(true);
            // Drops session cookies, so a new WebView starts without a prior login session.
            cm.removeSessionCookie();
        }
        ((ViewGroup) findViewById(R.id.webViewContainer)).addView(webView, 0);
        // Remote WebView debugging is turned on only in builds marked debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        findViewById(R.id.scrollView).scrollTo(0, 0);
        // Rebuilds the page with the optional help banner first and the passenger form last;
        // onConfigurationChanged relies on the form being the last child.
        pageContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        if (AppPreferences.getInstance(this).shouldShowHelp("purchase_prinolio")) {
            pageContainer.addView(Analytics.createHelpBanner(this, R.string.help_purchase_prinolio, helpClickListener));
        }
        pageContainer.addView(inflater.inflate(R.layout.purchase_prinolio_0, null));
        pageContainer.findViewById(R.id.btHelpChildren).setOnClickListener(childrenHelpListener);
    }

    /**
     * Returns silently when the passenger spinners are not on the page. Spinner positions equal
     * the counts because the items are "0" to "5"; 3 adults and 3 boys make 6 and are rejected.
     */
    private void searchSolutions() {
        Spinner spAdulti = (Spinner) pageContainer.findViewById(R.id.spAdulti);
        Spinner spRagazzi = (Spinner) pageContainer.findViewById(R.id.spRagazzi);
        if (spAdulti == null || spRagazzi == null) return;
        if (spAdulti.getSelectedItemPosition() + spRagazzi.getSelectedItemPosition() > 5) {
            Analytics.showMessage(this, 0, getString(R.string.error_max_passengers) + " (max. 5)", null);
            return;
        }
        searching = false;
        adultCount = spAdulti.getSelectedItemPosition();
        boyCount = spRagazzi.getSelectedItemPosition();
        SearchTask.SearchRequest request = new SearchTask.SearchRequest();
        request.adults = adultCount;
        request.boys = boyCount;
        request.solutionsType = solutionsType;
        // The outward and return solutions come from the base activity, and departure and arrival
        // come from the launching intent.
        request.outward = getOutwardSolution();
        request.returnSolution = getReturnSolution();
        request.departure = getIntent().getStringExtra("departure");
        request.arrival = getIntent().getStringExtra("arrival");
        new SearchTask(this).start(request);
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onKeyEntered(String key) {
        // The key entered in ConfirmDialog lets prepareSubmission decrypt the stored account or
        // payment method.
        ticketsKey = key;
        if (prepareSubmission(ticketsKey)) {
            searchSolutions();
        }
    }

    public void backClick(View v) {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void nextClick(View v) {
        // An app password counts as set when the stored encryption key is not empty.
        boolean hasKey = AppPreferences.getInstance(this).getEncryptionKey().length() > 0;
        Spinner spAccount = (Spinner) pageContainer.findViewById(R.id.spAccount);
        Spinner spPayment = (Spinner) pageContainer.findViewById(R.id.spPayment);
        EditText etUser = (EditText) pageContainer.findViewById(R.id.etUser);
        // A failure to hide the keyboard is ignored, so submission still goes ahead.
        try {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etUser.getWindowToken(), 0);
        } catch (Exception unused) {
        }
        // When an app password is set and a stored account (position > 1) or a payment method
        // (position > 0) is chosen, the key from ConfirmDialog is needed to load it.
        // onKeyEntered then continues the submission.
        if (hasKey && (spAccount.getSelectedItemPosition() > 1 || spPayment.getSelectedItemPosition() > 0)) {
            new ConfirmDialog(this, this).show();
        } else if (prepareSubmission(null)) {
            searchSolutions();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The existing WebView is removed from its old parent before setContentView. initViews
        // then re-attaches the same instance with its loaded page, and the old passenger form
        // takes the place of the fresh one initViews inflates.
        boolean visible = webContainer.getVisibility() == View.VISIBLE;
        if (webView != null) {
            ((ViewGroup) findViewById(R.id.webViewContainer)).removeView(webView);
        }
        View childView = null;
        if (pageContainer.getChildCount() > 0) {
            childView = pageContainer.getChildAt(pageContainer.getChildCount() - 1);
            pageContainer.removeAllViews();
        }
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_purchase);
        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.tvOverlay);
        initViews();
        // Drops the fresh form that initViews just inflated and puts back the old one, keeping the
        // user's selections and text.
        if (childView != null) {
            pageContainer.removeViewAt(pageContainer.getChildCount() - 1);
            pageContainer.addView(childView);
        }
        // Restores the web container only if it was visible, since the new layout's default
        // visibility is used otherwise.
        if (visible) {
            webContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        solutionsType = settings.getSolutionsType();
        // On a read failure the error is printed and the remaining strings stay unset; the
        // activity still starts.
        try {
            cssStyle = RawResourceReader.read(this, R.raw.style_prinolio);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                cssStyle += RawResourceReader.read(this, R.raw.style_prinolio_10);
            }
            scriptSource = RawResourceReader.read(this, R.raw.scripts_prinolio);
        } catch (Exception e) {
            e.printStackTrace();
        }
        android.webkit.CookieSyncManager.createInstance(this);
        // Clears WebView cookies, and the java.net default handler below accepts no cookies for
        // connections made in this process.
        android.webkit.CookieManager.getInstance().removeAllCookie();
        CookieHandler.setDefault(new java.net.CookieManager(null, CookiePolicy.ACCEPT_NONE));
        initViews();
        Spinner spAdulti = (Spinner) pageContainer.findViewById(R.id.spAdulti);
        TitledSpinnerAdapter<String> adapter = new TitledSpinnerAdapter<>(this, R.string.adults, new String[]{"0", "1", "2", "3", "4", "5"});
        spAdulti.setAdapter(adapter);
        // Defaults to one adult.
        spAdulti.setSelection(1);
        Spinner spRagazzi = (Spinner) findViewById(R.id.spRagazzi);
        spRagazzi.setAdapter(new TitledSpinnerAdapter<>(this, R.string.boys, new String[]{"0", "1", "2", "3", "4", "5"}));
        Spinner spAccount = (Spinner) findViewById(R.id.spAccount);
        // The account list ends up with No login at position 0 (type -2), Manual at position 1
        // (type -1) and stored accounts from position 2, which is why nextClick asks for a key
        // only above position 1.
        List<Account> accounts = Accounts.loadAccounts(this, Account.TYPE_TRENITALIA, null);
        Account noLogin = new Account();
        noLogin.type = -2;
        noLogin.username = getString(R.string.no_login);
        accounts.add(0, noLogin);
        Account manual = new Account();
        manual.type = -1;
        manual.username = getString(R.string.manual);
        accounts.add(1, manual);
        TitledSpinnerAdapter<Account> adapterAccounts = new TitledSpinnerAdapter<>(this, R.string.account, accounts);
        adapterAccounts.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAccount.setAdapter(adapterAccounts);
        spAccount.setOnItemSelectedListener(this);
        int lastAccount = AppPreferences.getInstance(this).getInt("pico_last_account", 0);
        // Clamps the saved position to the list size; a saved 4 with three entries selects 2. The
        // listener is already set, so this selection is written back to preferences.
        spAccount.setSelection(Math.min(spAccount.getCount() - 1, lastAccount));
        Spinner spPayment = (Spinner) findViewById(R.id.spPayment);
        // Payment list order: None at 0, stored methods next, then the fast PayPal and fast card
        // entries at the end, so their positions move as stored methods are added or removed.
        List<PaymentMethod> paymentMethods = PaymentMethods.loadMethods(this, PaymentMethod.TYPE_ALL, null);
        PaymentMethod none = new PaymentMethod();
        none.name = getString(R.string.no_one);
        none.type = -1;
        paymentMethods.add(0, none);
        PaymentMethod paypal = new PaymentMethod();
        paypal.name = getString(R.string.fast_paypal);
        paypal.type = PaymentMethod.TYPE_FAST_PAYPAL;
        paymentMethods.add(paypal);
        PaymentMethod creditCard = new PaymentMethod();
        creditCard.name = getString(R.string.fast_creditcard);
        creditCard.type = PaymentMethod.TYPE_FAST_CREDITCARD;
        paymentMethods.add(creditCard);
        TitledSpinnerAdapter<PaymentMethod> adapterPaymentMethods = new TitledSpinnerAdapter<>(this, R.string.preferred_payment_method, paymentMethods);
        adapterPaymentMethods.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPayment.setAdapter(adapterPaymentMethods);
        spPayment.setOnItemSelectedListener(this);
        int lastPayMethod = AppPreferences.getInstance(this).getInt("pico_last_pay_method", 0);
        // Same clamping as for accounts; a saved position can point to a different method if the
        // stored list has changed.
        spPayment.setSelection(Math.min(spPayment.getCount() - 1, lastPayMethod));
        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.tvOverlay);
        Analytics.trackScreen("Purchase Prinolio");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.purchase_ticket, menu);
        MenuItem itemProgress = menu.findItem(R.id.progress);
        // loading decides whether the progress item shows; onPageLoaded clears it and invalidates
        // the menu.
        itemProgress.setVisible(loading);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Cookies are cleared and the WebView is stopped, detached from its container and
        // destroyed before the base class finishes.
        android.webkit.CookieManager.getInstance().removeAllCookie();
        if (webView != null) {
            webView.stopLoading();
            ((ViewGroup) findViewById(R.id.webViewContainer)).removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Saves each selection so onCreate can restore it. The username and password fields are
        // shown only for position 1, the Manual entry.
        if (parent.getId() == R.id.spAccount) {
            AppPreferences.getInstance(this).putInt("pico_last_account", position);
            pageContainer.findViewById(R.id.customAccount).setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        } else if (parent.getId() == R.id.spPayment) {
            AppPreferences.getInstance(this).putInt("pico_last_pay_method", position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.browser) {
            // The browser item toggles the web container whatever its state.
            webContainer.setVisibility(webContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        if (item.getItemId() == R.id.help) {
            UserGuide.start(this, "purchase_trenitalia");
        }
        return super.onOptionsItemSelected(item);
    }

    public void refreshClick(View view) {
        if (webView != null) {
            webView.stopLoading();
            webView.reload();
        }
    }

    /**
     * Rejects an empty username or password after trimming. The key is asked for only when an app
     * password exists and none has been entered yet in this activity; otherwise the account is
     * saved at once.
     */
    public void saveAccountClick(View view) {
        EditText etUsername = (EditText) pageContainer.findViewById(R.id.etUser);
        EditText etPassword = (EditText) pageContainer.findViewById(R.id.etPass);
        final String username = etUsername.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();
        if (username.isEmpty() || password.isEmpty()) {
            Analytics.showMessage(this, 0, R.string.insert_username_password, null);
            return;
        }
        boolean hasKey = AppPreferences.getInstance(this).getEncryptionKey().length() > 0;
        if (hasKey && ticketsKey == null) {
            // This callback saves the account itself instead of continuing a submission as the
            // activity's own onKeyEntered does.
            new ConfirmDialog(this, new DialogCallback() {
                @Override
                public void onKeyEntered(String key) {
                    ticketsKey = key;
                    storeAccount(username, password);
                }

                @Override
                public void onCancel() {
                }
            }).show();
        } else {
            storeAccount(username, password);
        }
    }
}
