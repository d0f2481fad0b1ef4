/*
 * Runs a ticket purchase in two layers: a native form where the user picks passenger counts, an
 * account and a payment method, and a WebView that loads the purchase pages. nextClick and
 * onKeyEntered check the choices with validateSelection, then submitPurchase hands a request to
 * SubmitPurchaseTask. As each page finishes, onPageLoaded injects the bundled scriptJs helpers to
 * prefill fields and shows the web panel on payment hosts. When an encryption key is set in
 * AppPreferences, saved accounts and payment methods are loaded only after ConfirmDialog supplies
 * ticketsKey. setupViews needs the activity_purchase layout to be set first, and it reuses the
 * single webView across configuration changes.
 */
package org.elvarix.orariotreni.app.activities;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/**
 * The suppression covers the deprecated cookie and WebView calls used below (CookieSyncManager,
 * removeSessionCookie, removeAllCookie, setDefaultZoom, one-argument URLEncoder.encode).
 */
@SuppressWarnings("deprecation")
public class PurchasePrinolio extends PurchaseBaseActivity implements DialogCallback, AdapterView.OnItemSelectedListener {

    Button nextButton;

    WebView webView;
    ViewGroup webContainerView;
    ViewGroup pageContainer;
    boolean webVisible;

    String styleCss;

    /**
     * Loaded once in onCreate from a raw resource and prepended to every runScript call, so the
     * page-side helper functions exist whichever page is loaded.
     */
    private String scriptJs;
    boolean pageLoaded;
    String selectedAccountName;

    Map<String, String> formParams = new ConcurrentHashMap<String, String>();

    View overlayView;
    TextView overlayText;

    TextView urlText;

    String errorMessage;
    boolean sending;
    boolean purchasing;
    boolean creditCardFilled;
    boolean ticketReady;
    int adultsCount;
    int boysCount;
    boolean searchPending;
    Timetable.SolutionsType solutionsType;

    private View.OnClickListener helpClickListener = new HelpClickListener(this);
    private View.OnClickListener childrenHelpListener = new ChildrenHelpClickListener(this);

    final Handler uiHandler = new UiHandler(this);

    /**
     * Does nothing until onCreate or onConfigurationChanged has looked up overlayView, because
     * setupViews runs before that lookup. A textRes of 0 clears the label instead of setting text.
     */
    void showOverlay(int textRes) {
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
            if (textRes != 0) {
                overlayText.setText(textRes);
            } else {
                overlayText.setText(null);
            }
        }
    }

    // Called when a page of the purchase flow has finished loading: prefills the forms where possible
    void onPageLoaded(String url) {
        // Clearing purchasing and invalidating the menu makes onCreateOptionsMenu hide the
        // progress item once a page has arrived.
        purchasing = false;
        supportInvalidateOptionsMenu();
        nextButton.setEnabled(true);
        Analytics.setEnabledRecursive(pageContainer, true);

        // On the ticket creation page Next stays disabled, and the scriptJs helpers patch the date
        // input and watch passenger refreshes.
        if (url.contains("createTicket.do")) {
            nextButton.setEnabled(false);
            runScript("fixDateInput();listenToPassengerRefresh();");
            // Without a saved password, the script picks the unregistered path on the page. It is
            // run directly rather than through runScript because it needs none of the helpers.
            // evaluateJavascript exists only from API 19; older versions run the script through a
            // javascript: URL.
            if (account == null || account.password == null || account.password.isEmpty()) {
                // no credentials available: go on as an unregistered user
                String clickScript = "$('#nonSonoRegistrato')[0].click();";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(clickScript, null);
                } else {
                    webView.loadUrl("javascript:" + clickScript);
                }
            }
        }

        // The card hosts are matched with isHostOf, so a URL that only mentions the domain in its
        // path or query does not trigger card prefilling. The hosts below use a plain substring
        // test.
        if (isHostOf(url, "unicredito.it")) {
            if (paymentMethod != null && paymentMethod.id >= 0 && paymentMethod.type == PaymentMethod.TYPE_CREDITCARD) {
                // Keeps the last two digits of the expiry year, e.g. cardYear 2027 gives "27".
                String year = String.valueOf(paymentMethod.cardYear).substring(2);
                // cardType indexes this array: 0 gives VISA, 1 MAST, 2 AMEX, 3 DINE, 4 MAES.
                String[] cardTypes = new String[] {"VISA", "MAST", "AMEX", "DINE", "MAES"};
                runScript("setCreditCard('" + cardTypes[paymentMethod.cardType] + "', '" +
                        paymentMethod.cardNumber + "', " + paymentMethod.cardMonth + ", '" + year + "', '" +
                        escapeJs(paymentMethod.firstName) + "', '" + escapeJs(paymentMethod.lastName) + "');");
            }
            webContainerView.setVisibility(View.VISIBLE);
        }

        if (isHostOf(url, "europsl.eu")) {
            if (paymentMethod != null && paymentMethod.id >= 0 && paymentMethod.type == PaymentMethod.TYPE_CREDITCARD) {
                String year = String.valueOf(paymentMethod.cardYear).substring(2);
                // This page's helper takes no card type and receives the month as a quoted string
                // rather than a number.
                runScript("setCreditCardNew('" + paymentMethod.cardNumber + "', '" + paymentMethod.cardMonth + "', '" +
                        year + "', '" + escapeJs(paymentMethod.firstName) + "', '" +
                        escapeJs(paymentMethod.lastName) + "');");
            }
            webContainerView.setVisibility(View.VISIBLE);
        }

        // These hosts need no prefill; the user just has to see the page to complete the payment.
        if (url.contains("paypal.com")) {
            webContainerView.setVisibility(View.VISIBLE);
        }
        if (url.contains("bemoov.it")) {
            webContainerView.setVisibility(View.VISIBLE);
        }
        if (url.contains("masterpass.com")) {
            webContainerView.setVisibility(View.VISIBLE);
        }
    }

    // Tells whether the host of the url is the given domain or one of its subdomains
    static boolean isHostOf(String url, String domain) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals(domain) || host.endsWith("." + domain);
    }

    // Escapes a value to be placed inside a single quoted JavaScript string
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the backslash added before each quote is not doubled
        // again. Example: O'Neil becomes O\'Neil. String.valueOf turns null into the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    // Returns the groups of the first match of the regex, or null if there is none
    static String[] matchGroups(String text, String regex) {
        // Only the first match counts. The array has one slot per capturing group, so a group that
        // took no part in the match leaves null in its slot. A regex with no groups that matches
        // yields an empty array.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        String[] groups;
        if (matcher.find()) {
            groups = new String[matcher.groupCount()];
            for (int i = 1; i <= matcher.groupCount(); i++) {
                groups[i - 1] = matcher.group(i);
            }
        } else {
            groups = null;
        }
        return groups;
    }

    final void storeAccount(String username, String password) {
        // The account is looked up by username first, so saving an existing username updates that
        // record instead of adding a duplicate.
        Account account = Accounts.search(this, username, Account.TYPE_TRENITALIA, ticketsKey);
        if (account == null) account = new Account();
        account.type = Account.TYPE_TRENITALIA;
        account.username = username;
        account.password = password;
        Accounts.saveAccount(this, account, ticketsKey);
        Toast.makeText(this, R.string.account_saved, Toast.LENGTH_SHORT).show();
    }

    /**
     * Turns the spinner choices into the inherited account and paymentMethod fields. It returns
     * false only when the manual account row has an empty username or password.
     */
    private boolean validateSelection(String ticketsKey) {
        Spinner spinner = (Spinner)pageContainer.findViewById(R.id.spAccount);
        Spinner payment = (Spinner)pageContainer.findViewById(R.id.spPayment);
        EditText user = (EditText)pageContainer.findViewById(R.id.etUser);
        EditText pass = (EditText)pageContainer.findViewById(R.id.etPass);

        if (payment != null) {
            paymentMethod = (PaymentMethod)payment.getSelectedItem();
            // With a key, a saved method (id above 0) is reloaded in full by id. Otherwise the
            // spinner item itself is kept, as happens for the placeholder and quick rows.
            if (paymentMethod != null && paymentMethod.id > 0 && ticketsKey != null) {
                paymentMethod = PaymentMethods.load(this, paymentMethod.id, ticketsKey);
            }
        }

        if (paymentMethod != null && paymentMethod.type == PaymentMethod.TYPE_PAYPAL) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Presets the wallet login email as a cookie so the payment page can show it already
            // filled in.
            cookieManager.setCookie("paypal.com", "login_email=" +
                    URLEncoder.encode(paymentMethod.username) +
                    "; Domain=.paypal.com; Path=/; Expires=Sat, 01 Jan 2050 15:00:00 GMT; HttpOnly; Secure");
        }

        if (spinner != null) {
            account = (Account)spinner.getSelectedItem();
            // Saved accounts (id above 0) are reloaded with the key. The manual row (type -1) is
            // built from the typed fields. Any other row, such as the type -2 first row, is used
            // as it stands.
            if (account.id > 0) {
                account = Accounts.load(this, account.id, ticketsKey);
            } else if (account.type == -1) {
                account = new Account();
                account.type = Account.TYPE_TRENITALIA;
                account.username = user.getText().toString().trim();
                account.password = pass.getText().toString().trim();
                if (account.username == null || account.username.length() == 0 || account.password == null || account.password.length() == 0) {
                    Analytics.showMessage(this, 0, R.string.insert_username_password, null);
                    return false;
                }
            }
        }
        webContainerView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Each call sends the whole scriptJs before the given statement, because a newly loaded page
     * keeps none of the definitions from an earlier one.
     */
    final void runScript(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(scriptJs + " " + script, null);
        } else {
            webView.loadUrl("javascript:" + scriptJs + " " + script);
        }
    }

    void hideOverlay() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupViews() {
        webContainerView = (ViewGroup) findViewById(R.id.vWeb);
        webVisible = webContainerView.getVisibility() == View.VISIBLE;
        nextButton = (Button) findViewById(R.id.btNext);
        pageContainer = (ViewGroup) findViewById(R.id.pageContainer);
        urlText = (TextView) findViewById(R.id.tvUrl);

        // The WebView is built only once. On a configuration change the same instance, with its
        // page and history, is attached to the new container.
        if (webView == null) {
            webView = new WebView(this);
            // Clearing form data and the cache keeps earlier sessions from prefilling or serving
            // stale purchase pages.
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

            webView.setWebViewClient(new PurchaseWebViewClient(this));
            webView.setWebChromeClient(new WebChromeClient());
            // Page scripts reach PurchaseJsBridge as the global object orariotreni.
            webView.addJavascriptInterface(new PurchaseJsBridge(this), "orariotreni");
            webView.requestFocus(View.FOCUS_DOWN);
            webView.setOnTouchListener(new WebTouchListener(this));

            // Session cookies are removed so each purchase starts without an earlier login.
            CookieSyncManager.createInstance(webView.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
        }
        ViewGroup container = (ViewGroup) findViewById(R.id.webViewContainer);
        // Index 0 places the WebView beneath any other children of the container.
        container.addView(webView, 0);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Remote inspection of web content is turned on only in debuggable builds.
            if (0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) ) { WebView.setWebContentsDebuggingEnabled( true ); }
        }

        findViewById(R.id.scrollView).scrollTo(0, 0);

        // The optional help banner comes first and the passenger form is always added last;
        // onConfigurationChanged relies on the form being the last child.
        pageContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        if (AppPreferences.getInstance(this).shouldShowHelp("purchase_prinolio")) {
            pageContainer.addView(Analytics.createHelpBanner(this, R.string.help_purchase_prinolio, helpClickListener));
        }
        pageContainer.addView(inflater.inflate(R.layout.purchase_prinolio_0, null));
        pageContainer.findViewById(R.id.btHelpChildren).setOnClickListener(childrenHelpListener);
    }

    private void submitPurchase() {
        Spinner spinAdulti = (Spinner)pageContainer.findViewById(R.id.spAdulti);
        Spinner spinRagazzi = (Spinner)pageContainer.findViewById(R.id.spRagazzi);
        if (spinAdulti == null || spinRagazzi == null) {
            return;
        }
        // Positions equal the counts because the items are "0" to "5". For example, 3 adults and 3
        // boys give 6, which is rejected.
        if ((spinAdulti.getSelectedItemPosition()+spinRagazzi.getSelectedItemPosition()) > 5) {
            Analytics.showMessage(this, 0, getString(R.string.error_max_passengers)+" (max. 5)", null);
            return;
        }
        sending = false;
        adultsCount = spinAdulti.getSelectedItemPosition();
        boysCount = spinRagazzi.getSelectedItemPosition();
        PurchaseRequest request = new PurchaseRequest();
        request.adults = adultsCount;
        request.boys = boysCount;
        request.solutionsType = solutionsType;
        request.outwardSolution = getOutwardSolution();
        request.returnSolution = getReturnSolution();
        request.departure = getIntent().getStringExtra("departure");
        request.arrival = getIntent().getStringExtra("arrival");
        new SubmitPurchaseTask(this).execute(request);
    }

    @Override
    public final void onKeyEntered(String ticketsKey) {
        this.ticketsKey = ticketsKey;
        if (validateSelection(ticketsKey)) {
            submitPurchase();
        }
    }

    @Override
    public final void onCancel() {

    }

    public void backClick(View view) {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void nextClick(View view) {
        // An empty encryption key means no protection is set, so saved data can be used without
        // asking for a key.
        boolean loggedIn = AppPreferences.getInstance(this).getEncryptionKey().length() > 0;
        final Spinner spinner = (Spinner)pageContainer.findViewById(R.id.spAccount);
        final Spinner payment = (Spinner)pageContainer.findViewById(R.id.spPayment);
        final EditText user = (EditText)pageContainer.findViewById(R.id.etUser);
        // A failure while hiding the keyboard is ignored so it cannot block the purchase.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(user.getWindowToken(), 0);
        } catch (Exception e) {}

        // A logged-in user picking a saved account (position above 1) or any payment method
        // (position above 0) must first unlock stored data through ConfirmDialog. onKeyEntered
        // then validates with the returned key.
        if (loggedIn && (spinner.getSelectedItemPosition() > 1 || payment.getSelectedItemPosition() > 0)) {
            new ConfirmDialog(this, this).show();
        } else if (validateSelection(null)) {
            submitPurchase();
        }
    }

    public void refreshClick(View view) {
        if (webView != null) {
            webView.stopLoading();
            webView.reload();
        }
    }

    /**
     * Rejects blank fields. It asks for the key only when protection is on and none has been
     * entered yet; after that, later saves reuse ticketsKey.
     */
    public void saveAccountClick(View view) {
        EditText user = (EditText)pageContainer.findViewById(R.id.etUser);
        EditText pass = (EditText)pageContainer.findViewById(R.id.etPass);
        final String username = user.getText().toString().trim();
        final String password = pass.getText().toString().trim();
        if (username.isEmpty() || password.isEmpty()) {
            Analytics.showMessage(this, 0, R.string.insert_username_password, null);
            return;
        }
        boolean loggedIn = !AppPreferences.getInstance(this).getEncryptionKey().isEmpty();
        if (loggedIn && ticketsKey == null) {
            DialogCallback cb = new DialogCallback() {
                @Override
                public void onKeyEntered(String key) {
                    ticketsKey = key;
                    storeAccount(username, password);
                }

                @Override
                public void onCancel() {
                }
            };
            new ConfirmDialog(this, cb).show();
        } else {
            storeAccount(username, password);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The passenger form and WebView are detached before setContentView replaces the layout,
        // then reattached in place of the fresh form setupViews inflates. This keeps user input and
        // the web page while the new layout is loaded. The web panel visibility is restored too.
        boolean savedVisible = webContainerView.getVisibility() == View.VISIBLE;
        if (webView != null) {
            ViewGroup container = (ViewGroup) findViewById(R.id.webViewContainer);
            container.removeView(webView);
        }
        View pageView = null;
        // The last child is the passenger form, since a help banner can only come before it.
        if (pageContainer.getChildCount() > 0) {
            pageView = pageContainer.getChildAt(pageContainer.getChildCount() - 1);
            pageContainer.removeAllViews();
        }
        super.onConfigurationChanged(newConfig);

        setContentView(R.layout.activity_purchase);
        overlayView = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.tvOverlay);
        setupViews();
        if (pageView != null) {
            // Drops the freshly inflated empty form that setupViews added and puts the user's
            // filled-in form back in its place.
            pageContainer.removeViewAt(pageContainer.getChildCount() - 1);
            pageContainer.addView(pageView);
        }
        if (savedVisible) {
            webContainerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        solutionsType = settings.getSolutionsType();

        try {
            styleCss = RawResourceReader.read(this, R.raw.style_prinolio);
            // Versions before API 11 get an extra stylesheet appended.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                styleCss += RawResourceReader.read(this, R.raw.style_prinolio_10);
            }

            scriptJs = RawResourceReader.read(this, R.raw.scripts_prinolio);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cookies from earlier WebView sessions are wiped when the activity starts.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        // Makes java.net connections in the process reject every cookie, separately from the
        // WebView store.
        CookieHandler.setDefault(new java.net.CookieManager(null, CookiePolicy.ACCEPT_NONE));

        setupViews();

        Spinner spinner = (Spinner)pageContainer.findViewById(R.id.spAdulti);
        // Positions equal values; selecting position 1 defaults to one adult.
        TitledSpinnerAdapter<String> adapter = new TitledSpinnerAdapter<String>(this, R.string.adults, new String[] {"0", "1", "2", "3", "4", "5"});
        spinner.setAdapter(adapter);
        spinner.setSelection(1);

        spinner = (Spinner)findViewById(R.id.spRagazzi);
        adapter = new TitledSpinnerAdapter<String>(this, R.string.boys, new String[] {"0", "1", "2", "3", "4", "5"});
        spinner.setAdapter(adapter);

        spinner = (Spinner) findViewById(R.id.spAccount);
        // Two rows are put in front of the saved accounts: position 0 (type -2) and the
        // manual-entry row at position 1 (type -1). Saved accounts therefore start at position 2,
        // which matches nextClick's "above 1" test and onItemSelected showing the manual fields
        // only at position 1.
        List<Account> accounts = Accounts.loadAccounts(this, Account.TYPE_TRENITALIA, null);
        Account account = new Account();
        account.type = -2;
        account.username = getString(R.string.no_login);
        accounts.add(0, account);
        account = new Account();
        account.type = -1;
        account.username = getString(R.string.manual);
        accounts.add(1, account);
        TitledSpinnerAdapter<Account> accountAdapter = new TitledSpinnerAdapter<Account>(this, R.string.account, accounts);
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(accountAdapter);
        spinner.setOnItemSelectedListener(this);
        int pos = AppPreferences.getInstance(this).getInt("pico_last_account", 0);
        // The stored position is clamped to the last row in case the list shrank, e.g. stored 5
        // with 4 rows selects 3.
        spinner.setSelection(Math.min(spinner.getCount()-1, pos));

        spinner = (Spinner) findViewById(R.id.spPayment);
        // Position 0 is the placeholder (type -1) and the two quick options are appended after the
        // saved methods. nextClick's "above 0" test therefore also asks for the key when a quick
        // option is chosen.
        List<PaymentMethod> payments = PaymentMethods.loadMethods(this, PaymentMethod.TYPE_ALL, null);
        PaymentMethod payment = new PaymentMethod();
        payment.name = getString(R.string.no_one);
        payment.type = -1;
        payments.add(0, payment);
        payment = new PaymentMethod();
        payment.name = getString(R.string.fast_paypal);
        payment.type = PaymentMethod.TYPE_FAST_PAYPAL;
        payments.add(payment);
        payment = new PaymentMethod();
        payment.name = getString(R.string.fast_creditcard);
        payment.type = PaymentMethod.TYPE_FAST_CREDITCARD;
        payments.add(payment);
        TitledSpinnerAdapter<PaymentMethod> paymentAdapter = new TitledSpinnerAdapter<PaymentMethod>(this, R.string.preferred_payment_method, payments);
        paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(paymentAdapter);
        spinner.setOnItemSelectedListener(this);
        pos = AppPreferences.getInstance(this).getInt("pico_last_pay_method", 0);
        spinner.setSelection(Math.min(spinner.getCount()-1, pos));

        overlayView = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.tvOverlay);

        Analytics.trackScreen("Purchase Prinolio");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.purchase_ticket, menu);
        // The progress item is visible only while purchasing is set; onPageLoaded clears the flag
        // and rebuilds the menu.
        menu.findItem(R.id.progress).setVisible(purchasing);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Cookies are cleared again on exit, and the WebView is detached from its parent before
        // destroy() releases it.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.browser) {
            // Shows or hides the web panel, the same panel that onPageLoaded reveals on payment
            // hosts.
            webContainerView.setVisibility(webContainerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        if (id == R.id.help) {
            UserGuide.start(this, "purchase_trenitalia");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.spAccount) {
            // Saving the position lets onCreate preselect the same row next time; position 1 is
            // the manual row, so only then are the username and password fields shown.
            AppPreferences.getInstance(this).putInt("pico_last_account", position);
            View customAccount = pageContainer.findViewById(R.id.customAccount);
            customAccount.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        } else if (parent.getId() == R.id.spPayment) {
            AppPreferences.getInstance(this).putInt("pico_last_pay_method", position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
