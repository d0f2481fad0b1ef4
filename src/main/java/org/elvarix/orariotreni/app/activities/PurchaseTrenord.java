/*
 * Drives a ticket purchase on the Trenord site inside an embedded WebView. The login page lets the
 * user pick a saved or manual account and a preferred payment method. nextClick checks these
 * choices, first asking for the secret key through ConfirmDialog when saved items need decrypting,
 * and loadLoginPage then starts TrenordLoginTask. Static helpers such as onPageLoaded, submitLogin
 * and hideOverlay take the activity as an argument and change its fields, and every page command
 * goes through runScript. The fields step, searching, dialogShown and loginSubmitted carry
 * progress between these callbacks, and setupWebView must run after setContentView because it
 * looks up views in the current layout.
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
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.elvarix.orariotreni.app.db.Accounts;
import org.elvarix.orariotreni.app.db.PaymentMethods;
import org.elvarix.orariotreni.app.dialogs.ConfirmDialog;
import org.elvarix.orariotreni.app.dialogs.DialogCallback;
import org.elvarix.orariotreni.adapters.TitledSpinnerAdapter;
import org.elvarix.orariotreni.utils.RawResourceReader;
import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.db.PaymentMethod;
import org.elvarix.treni_lite.R;
import app.common.util.helpers.Analytics;

public class PurchaseTrenord extends PurchaseBaseActivity implements AdapterView.OnItemSelectedListener, DialogCallback {
    /**
     * Kept across layout reloads: setupWebView creates it only on the first call and otherwise
     * re-adds the same instance to the new container.
     */
    WebView webView;
    String style;
    /**
     * JavaScript text read from a raw resource in onCreate; runScript puts it in front of every
     * command.
     */
    private String script;
    Button nextButton;
    ViewGroup pageContainer;
    ViewGroup webContainer;
    /**
     * Drives the progress item in the options menu; onPageLoaded clears it and rebuilds the menu.
     */
    boolean searching;
    View overlay;
    private TextView overlayText;
    /**
     * Reset to false by nextClick before each login attempt, set to true through setDialogShown.
     */
    boolean dialogShown;
    boolean autoLogin;
    TextView urlText;
    /**
     * Reset to false by nextClick before each login attempt, set to true through
     * setLoginSubmitted.
     */
    boolean loginSubmitted;
    /**
     * Current purchase stage, a TrenordStep value; nextClick reads TrenordStepSwitch.CASES at
     * index step - 1, so step must be at least 1 there.
     */
    int step;
    final Handler handler;

    public PurchaseTrenord() {
        // step starts at INITIAL and is set to LOGIN at the end of onCreate.
        step = TrenordStep.INITIAL;
        handler = new TrenordHandler(this);
    }

    // Returns the first capture group of the regex in the text, or an empty string
    static String findFirstGroup(String text, String regex) {
        // DOTALL lets '.' match line breaks, so one pattern can span lines of HTML. Example: text
        // "id=42" with regex "id=(\d+)" gives "42"; with no match the result is "".
        Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    private void showOverlay(int stringId) {
        if (overlay != null) {
            // A stringId of 0 clears the overlay text instead of passing an invalid resource id.
            overlay.setVisibility(View.VISIBLE);
            if (stringId != 0) {
                overlayText.setText(stringId);
            } else {
                overlayText.setText(null);
            }
        }
    }

    /**
     * The int argument is not read; the overlay always shows the searching text.
     */
    static void showSearchingOverlay(PurchaseTrenord activity, int unused) {
        activity.showOverlay(R.string.searching_solution);
    }

    /**
     * Runs for a finished page: it turns the progress off, re-enables the form, then fills payment
     * or phone fields depending on the URL. A URL containing the PayPal host, or a unicredito.it
     * host, moves step to PAYMENT and shows the browser so the user can finish the payment there.
     */
    static void onPageLoaded(PurchaseTrenord activity, String url) {
        activity.searching = false;
        activity.supportInvalidateOptionsMenu();
        activity.nextButton.setEnabled(true);
        Analytics.setEnabledRecursive(activity.pageContainer, true);
        if (url.contains("paypal.com")) {
            activity.step = TrenordStep.PAYMENT;
            activity.webContainer.setVisibility(View.VISIBLE);
        }
        // Card fields are filled only for a saved credit card (id >= 0, credit-card type); the
        // email falls back to the account username and then to an empty string.
        if (PurchasePrinolio.isHostOf(url, "unicredito.it")) {
            if (activity.paymentMethod != null && activity.paymentMethod.id >= 0 && activity.paymentMethod.type == PaymentMethod.TYPE_CREDITCARD) {
                String email = activity.account != null && activity.account.email != null && !activity.account.email.isEmpty()
                        ? activity.account.email
                        : activity.account != null && activity.account.username != null ? activity.account.username : "";
                // Drops the first two characters of the year, so 2027 becomes "27".
                String year = String.valueOf(activity.paymentMethod.cardYear).substring(2);
                // cardType indexes the site's card codes, so 0 gives VISA and 4 gives MAES. Text
                // values go through escapeJs because they are placed inside single-quoted
                // JavaScript literals.
                activity.runScript("setCreditCard('" + (new String[]{"VISA", "MAST", "AMEX", "DINE", "MAES"})[activity.paymentMethod.cardType]
                        + "', '" + escapeJs(activity.paymentMethod.cardNumber) + "', " + activity.paymentMethod.cardMonth + ", '" + year + "', '"
                        + escapeJs(activity.paymentMethod.firstName) + "', '" + escapeJs(activity.paymentMethod.lastName) + "', '" + escapeJs(email) + "');");
            }
            activity.step = TrenordStep.PAYMENT;
            activity.webContainer.setVisibility(View.VISIBLE);
        }
        // On the print-at-home page a non-empty phone number from the account is filled in.
        if (url.contains("/PrintAtHome") && activity.account != null && activity.account.phone != null
                && !activity.account.phone.isEmpty()) {
            activity.runScript("setPhone('" + escapeJs(activity.account.phone) + "');");
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(Object value) {
        // Backslashes are doubled first, so the backslashes added later for quotes and line breaks
        // are not doubled again. Example: a'b becomes a\'b. A null value becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    // Maps station names to the names used by the Trenord site
    static String toTrenordStationName(String name) {
        // Names are compared ignoring case; any other name is just upper-cased, so "Milano
        // Centrale" gives "MILANO CENTRALE".
        return "castelnuovo del garda".equalsIgnoreCase(name) ? "CASTELNUOVO"
                : "desenzano del garda-sirmione".equalsIgnoreCase(name) ? "DESENZANO"
                : "serenella".equalsIgnoreCase(name) ? "GARBAGNATE PARCO DELLE GROANE"
                : "pizzighettone-ponte d'adda".equalsIgnoreCase(name) ? "PONTE D'ADDA"
                : "pregnana milanese".equalsIgnoreCase(name) ? "PREGNANA M."
                : "milano porta venezia".equalsIgnoreCase(name) ? "MILANO VENEZIA" : name.toUpperCase();
    }

    /**
     * The value argument is not read; the flag is always set to true and true is returned.
     */
    static boolean setDialogShown(PurchaseTrenord activity, boolean value) {
        activity.dialogShown = true;
        return true;
    }

    /**
     * Returns the value attribute of the __VIEWSTATE form field, found by extractFormValue.
     */
    static String extractViewState(String html) {
        return extractFormValue(html, "__VIEWSTATE");
    }

    /**
     * Reuses the Trenord account that Accounts.search finds for this username, or makes a new one,
     * then stores it with ticketsKey as the encryption key and shows a toast.
     */
    final void saveAccount(String username, String password) {
        Account account = Accounts.search(this, username, Account.TYPE_TRENORD, this.ticketsKey);
        if (account == null) {
            account = new Account();
        }
        account.type = Account.TYPE_TRENORD;
        account.username = username;
        account.password = password;
        Accounts.saveAccount(this, account, this.ticketsKey);
        Toast.makeText(this, R.string.account_saved, Toast.LENGTH_SHORT).show();
    }

    static void hideOverlay(PurchaseTrenord activity) {
        if (activity.overlay != null) {
            activity.overlay.setVisibility(View.GONE);
        }
    }

    /**
     * The value argument is not read; the flag is always set to true and true is returned.
     */
    static boolean setLoginSubmitted(PurchaseTrenord activity, boolean value) {
        activity.loginSubmitted = true;
        return true;
    }

    /**
     * Finds the name attribute, steps back to the '<' that opens its tag, then skips past the next
     * value= and its opening quote (7 characters). Example: <input name="x" value="abc"> gives
     * abc.
     */
    static String extractFormValue(String html, String name) {
        int idx = html.indexOf("name=\"" + name + "\"");
        int start = html.lastIndexOf('<', idx);
        int valueStart = html.indexOf("value=", start) + 7;
        // The double quote ends the value; a missing field makes indexOf return -1 and the
        // substring call throws.
        return html.substring(valueStart, html.indexOf('"', valueStart));
    }

    /**
     * Copies the spinner choices into paymentMethod and account, replacing saved entries with
     * copies loaded using encKey. Returns false with a message when the chosen account has no
     * username or password; otherwise it shows the browser and returns true.
     */
    private boolean checkCredentials(String encKey) {
        Spinner spAccount = (Spinner) this.pageContainer.findViewById(R.id.spAccount);
        Spinner spPaymentMethod = (Spinner) this.pageContainer.findViewById(R.id.spPayment);
        EditText etUser = (EditText) this.pageContainer.findViewById(R.id.etUser);
        EditText etPass = (EditText) this.pageContainer.findViewById(R.id.etPass);
        if (spPaymentMethod != null) {
            this.paymentMethod = (PaymentMethod) spPaymentMethod.getSelectedItem();
            // Saved methods (id > 0) are reloaded with the key; without a key the spinner item
            // itself is kept.
            if (this.paymentMethod != null && this.paymentMethod.id > 0 && encKey != null) {
                this.paymentMethod = PaymentMethods.load(this, this.paymentMethod.id, encKey);
            }
        }
        // For PayPal, a login_email cookie set on the PayPal domain carries the method's username
        // into the PayPal pages.
        if (this.paymentMethod != null && this.paymentMethod.type == PaymentMethod.TYPE_PAYPAL) {
            CookieManager.getInstance().setCookie("paypal.com", "login_email=" + URLEncoder.encode(this.paymentMethod.username) + "; Domain=.paypal.com; Path=/; Expires=Sat, 01 Jan 2050 15:00:00 GMT; HttpOnly; Secure");
        }
        if (spAccount != null) {
            this.account = (Account) spAccount.getSelectedItem();
            if (this.account.id > 0) {
                this.account = Accounts.load(this, this.account.id, encKey);
            } else if (this.account.type == -1) {
                this.account = new Account();
                this.account.type = Account.TYPE_TRENORD;
                this.account.username = etUser.getText().toString().trim();
                this.account.password = etPass.getText().toString().trim();
            }
            if (this.account.username == null || this.account.username.isEmpty() || this.account.password == null || this.account.password.isEmpty()) {
                Analytics.showMessage(this, 0, R.string.insert_username_password, null);
                return false;
            }
        }
        this.webContainer.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Loads a javascript: URL made of the whole script text followed by the command, so each
     * command runs in the same evaluation as that script.
     */
    final void runScript(String cmd) {
        this.webView.loadUrl("javascript:" + this.script + " " + cmd);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        this.webContainer = (ViewGroup) findViewById(R.id.vWeb);
        this.nextButton = (Button) findViewById(R.id.btNext);
        this.pageContainer = (ViewGroup) findViewById(R.id.pageContainer);
        this.urlText = (TextView) findViewById(R.id.tvUrl);
        if (this.webView == null) {
            this.webView = new WebView(this);
            this.webView.clearCache(true);
            WebSettings settings = this.webView.getSettings();
            // The user agent is a fixed string, so the site sees the same browser whatever the
            // device.
            settings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.1.1; it-it; Build/KLP) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Safari/534.30");
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(false);
            settings.setSupportMultipleWindows(false);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportZoom(true);
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            settings.setLoadWithOverviewMode(false);
            settings.setUseWideViewPort(true);
            this.webView.setWebViewClient(new TrenordWebViewClient(this));
            this.webView.setWebChromeClient(new WebChromeClient());
            this.webView.addJavascriptInterface(new TrenordJsInterface(this), "orariotreni");
            this.webView.requestFocus(View.FOCUS_DOWN);
            this.webView.setOnTouchListener(new WebTouchListener(this));
            CookieSyncManager.createInstance(this.webView.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Session cookies are removed when the WebView is first built.
            cookieManager.removeSessionCookie();
        }
        ((ViewGroup) findViewById(R.id.webViewContainer)).addView(this.webView, 0);
        // Remote WebView debugging is turned on only in debuggable builds on API 19 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    private void loadLoginPage() {
        this.webContainer.setVisibility(View.VISIBLE);
        // Shows the browser first, then starts TrenordLoginTask with false as its second argument.
        new TrenordLoginTask(this, false).start();
    }

    /**
     * Needs account already set by checkCredentials; the username and password are escaped before
     * being passed to the page's login function.
     */
    static void submitLogin(PurchaseTrenord activity) {
        activity.showOverlay(R.string.login);
        activity.runScript("login('" + escapeJs(activity.account.username) + "','" + escapeJs(activity.account.password) + "')");
    }

    /**
     * Cancelling the key dialog leaves the form as it is and starts no login.
     */
    @Override
    public final void onCancel() {}

    @Override
    public final void onKeyEntered(String encKey) {
        this.ticketsKey = encKey;
        if (checkCredentials(this.ticketsKey)) {
            loadLoginPage();
        }
    }

    public void backClick(View v) {
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        }
    }

    public void nextClick(View v) {
        // Only case 1 of the step table has code; for any other case the button does nothing.
        switch (TrenordStepSwitch.CASES[step - 1]) {
            case 1:
                boolean hasKey = settings.getEncryptionKey().length() > 0;
                Spinner accountSpinner = (Spinner) this.pageContainer.findViewById(R.id.spAccount);
                Spinner paymentSpinner = (Spinner) this.pageContainer.findViewById(R.id.spPayment);
                EditText username = (EditText) this.pageContainer.findViewById(R.id.etUser);
                // The keyboard is hidden before the browser appears; any exception from this is
                // ignored.
                try {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(username.getWindowToken(), 0);
                } catch (Exception ignored) {}
                this.dialogShown = false;
                this.loginSubmitted = false;
                // A secret key is needed when a saved account or a saved payment method
                // (position above 0) is chosen, so the key dialog is shown first and login goes
                // on in onKeyEntered.
                if (hasKey && (accountSpinner.getSelectedItemPosition() > 0 || paymentSpinner.getSelectedItemPosition() > 0)) {
                    new ConfirmDialog(this, this).show();
                    return;
                } else if (checkCredentials(null)) {
                    loadLoginPage();
                    return;
                } else {
                    return;
                }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        View pageView;
        boolean showWeb = this.webContainer.getVisibility() == View.VISIBLE;
        if (this.webView != null) {
            ((ViewGroup) findViewById(R.id.webViewContainer)).removeView(this.webView);
        }
        if (this.pageContainer.getChildCount() > 0) {
            pageView = this.pageContainer.getChildAt(0);
            this.pageContainer.removeAllViews();
        } else {
            pageView = null;
        }
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_purchase);
        this.overlay = findViewById(R.id.overlay);
        this.overlayText = (TextView) findViewById(R.id.tvOverlay);
        setupWebView();
        if (pageView != null) {
            this.pageContainer.addView(pageView);
        }
        if (showWeb) {
            this.webContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on during the purchase.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_purchase);
        try {
            this.style = RawResourceReader.read(this, R.raw.style_trenord);
            this.script = RawResourceReader.read(this, R.raw.scripts_trenord);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        // Connections made through java.net in this process store no cookies; the WebView uses its
        // own CookieManager, cleared just above.
        CookieHandler.setDefault(new java.net.CookieManager(null, CookiePolicy.ACCEPT_NONE));
        this.overlay = findViewById(R.id.overlay);
        this.overlayText = (TextView) findViewById(R.id.tvOverlay);
        setupWebView();
        // The local step is always LOGIN, so the login form is built; the field takes this value
        // at the end.
        int step = TrenordStep.LOGIN;
        ((ScrollView) findViewById(R.id.scrollView)).scrollTo(0, 0);
        this.pageContainer.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        switch (TrenordStepSwitch.CASES[step - 1]) {
            case 1:
                this.pageContainer.addView(layoutInflater.inflate(R.layout.purchase_trenord_login, null));
                Spinner accountSpinner = (Spinner) findViewById(R.id.spAccount);
                List<Account> accounts = Accounts.loadAccounts(this, Account.TYPE_TRENORD, null);
                Account manual = new Account();
                manual.type = -1;
                manual.username = getString(R.string.manual);
                // The manual entry with type -1 sits at position 0, so position 0 in
                // onItemSelected means typed credentials.
                accounts.add(0, manual);
                TitledSpinnerAdapter accountAdapter = new TitledSpinnerAdapter<Account>(this, R.string.account, accounts);
                accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                accountSpinner.setAdapter(accountAdapter);
                accountSpinner.setOnItemSelectedListener(this);
                // Restores the last chosen position, capped at the last item if the list got
                // shorter; for example, a saved 5 with 3 items gives 2.
                accountSpinner.setSelection(Math.min(accountSpinner.getCount() - 1, this.settings.getInt("trenord_last_account", 0)));
                Spinner paymentSpinner = (Spinner) findViewById(R.id.spPayment);
                List<PaymentMethod> methods = PaymentMethods.loadMethods(this, PaymentMethod.TYPE_ALL, null);
                PaymentMethod none = new PaymentMethod();
                none.name = getString(R.string.no_one);
                none.type = -1;
                // Position 0 is "none" with type -1; nextClick treats any position above 0 as a
                // saved method.
                methods.add(0, none);
                TitledSpinnerAdapter methodAdapter = new TitledSpinnerAdapter<PaymentMethod>(this, R.string.preferred_payment_method, methods);
                methodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                paymentSpinner.setAdapter(methodAdapter);
                paymentSpinner.setOnItemSelectedListener(this);
                paymentSpinner.setSelection(Math.min(paymentSpinner.getCount() - 1, this.settings.getInt("trenord_last_pay_method", 0)));
                break;
        }
        this.step = step;
        Analytics.trackScreen("Purchase Trenord");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.purchase_ticket, menu);
        // The progress item is visible only while searching is true; onPageLoaded clears it and
        // calls supportInvalidateOptionsMenu so this runs again.
        menu.findItem(R.id.progress).setVisible(this.searching);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Cookies are cleared and the WebView is stopped, detached and destroyed before the
        // superclass finishes.
        CookieManager.getInstance().removeAllCookie();
        if (this.webView != null) {
            this.webView.stopLoading();
            ((ViewGroup) findViewById(R.id.webViewContainer)).removeView(this.webView);
            this.webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each spinner's position is saved for the next launch; the manual login fields are shown
        // only when position 0 is chosen.
        if (parent.getId() == R.id.spAccount) {
            this.settings.putInt("trenord_last_account", position);
            this.pageContainer.findViewById(R.id.customAccount).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        } else if (parent.getId() == R.id.spPayment) {
            this.settings.putInt("trenord_last_pay_method", position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.browser) {
            // The browser item toggles the web container between visible and gone.
            this.webContainer.setVisibility(this.webContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        if (item.getItemId() == R.id.help) {
            UserGuide.start(this, "purchase_trenord");
        }
        return super.onOptionsItemSelected(item);
    }

    public void refreshClick(View v) {
        if (this.webView != null) {
            // Any load in progress is stopped before the page reloads.
            this.webView.stopLoading();
            this.webView.reload();
        }
    }

    /**
     * Saves the typed credentials. When an encryption key is set but not yet entered, the key
     * dialog comes first and SaveAccountCallback carries the same username and password on.
     */
    public void saveAccountClick(View v) {
        EditText etUser = (EditText) this.pageContainer.findViewById(R.id.etUser);
        EditText etPass = (EditText) this.pageContainer.findViewById(R.id.etPass);
        String username = etUser.getText().toString().trim();
        String password = etPass.getText().toString().trim();
        if (username.isEmpty() || password.isEmpty()) {
            Analytics.showMessage(this, 0, R.string.insert_username_password, null);
        } else if (!this.settings.getEncryptionKey().isEmpty() && this.ticketsKey == null) {
            new ConfirmDialog(this, new SaveAccountCallback(this, username, password)).show();
        } else {
            saveAccount(username, password);
        }
    }
}
