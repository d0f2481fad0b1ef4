/*
 * Runs a ticket purchase on a remote booking site inside a WebView and shows the site's pages as
 * native screens. onCreate builds the price search form from the outward solution and the optional
 * return solution, then loads it. showFares and showSummary turn parsed page data into the fares
 * form (step 1) and the payment choice (step 2). User input reaches the page only through
 * runScript, which sends the bundled script text ahead of each call, and checkDuplicate moves to
 * step 3, where the live page is shown.
 */
package org.elvarix.orariotreni.app.activities;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.util.List;

import org.elvarix.orariotreni.adapters.TitledSpinnerAdapter;
import org.elvarix.orariotreni.app.db.PaymentMethods;
import org.elvarix.orariotreni.app.dialogs.DialogCallback;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.views.DetailsMenuListener;
import org.elvarix.orariotreni.db.PaymentMethod;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.orariotreni.net.FormBuilder;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.orariotreni.utils.RawResourceReader;
import org.elvarix.orariotreni.utils.TimeFormatter;
import org.elvarix.treni_lite.R;
import app.common.util.helpers.Analytics;

/**
 * Implements DialogCallback so that a key entered in a dialog can reload the chosen saved payment
 * method before the duplicate check runs.
 */
public class PurchaseSipax extends ThemedActivity implements DialogCallback {

    /**
     * Both are read from intent extras in onCreate; returnSolution is null for a one-way trip, and
     * that alone decides whether return fields are sent.
     */
    Solution outwardSolution, returnSolution;

    private ViewGroup webViewLayout;
    private WebView webView;
    /**
     * Index of the native screen: 0 is empty, 1 is fares, 2 is summary, and 3 is set only by
     * checkDuplicate; onConfigurationChanged uses 3 to keep the web page visible.
     */
    private int step;
    ViewGroup pageContainer;
    /**
     * Index passed to checkDuplicate once onKeyEntered has reloaded the payment method.
     */
    int duplicateIndex;
    /**
     * Read from a raw resource in onCreate; stays null if the read throws.
     */
    String trenitaliaStyle;
    /**
     * Script text sent ahead of every runScript call, so the page has these functions defined
     * before the named call runs.
     */
    private String trenitaliaScripts;
    Button nextButton;
    /**
     * Read only when the options menu is built, so a change shows only after the menu is rebuilt.
     */
    boolean loading;
    TextView urlText;
    /**
     * Saved payment method used to fill the gateway forms; fillPaymentForm uses it only when its
     * id is at least 0 and its type is credit card.
     */
    PaymentMethod paymentMethod;
    /**
     * Taken from the solutions-type preference and sent as the economy flags, "1" when true and
     * "0" when false.
     */
    private boolean includeLocal;

    /**
     * Each listener holds this activity and is created once, so the same instance is attached
     * again every time a step's views are rebuilt.
     */
    View.OnClickListener purchaseClickListener = new PurchaseClickListener(this);
    AdapterView.OnItemSelectedListener passengerSelectedListener = new PassengerSelectedListener(this);
    AdapterView.OnItemSelectedListener fareSelectedListener = new FareSelectedListener(this);
    AdapterView.OnItemSelectedListener classSelectedListener = new ClassSelectedListener(this);
    DetailsMenuListener detailsListener = new ViewListener(this);
    View.OnClickListener expandClickListener = new ExpandClickListener(this);

    /**
     * Scrolls to the top and drops the previous screen before inflating the new one; any step
     * other than 1 or 2 leaves the container empty but is still recorded.
     */
    private void showStep(int step) {
        ((ScrollView) findViewById(R.id.scrollView)).scrollTo(0, 0);
        this.step = step;
        pageContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        switch (step) {
            case 0:

                break;
            case 1:
                View fares = inflater.inflate(R.layout.purchase_trenitalia_fares, null);
                pageContainer.addView(fares);
                break;
            case 2:
                View summary = inflater.inflate(R.layout.purchase_trenitalia_summary, null);
                pageContainer.addView(summary);
                break;
        }
    }

    void showSummary(SummaryData summary) {
        showStep(2);
        // On the summary the purchase goes on through the payment buttons, so the generic next
        // button is both disabled and hidden.
        nextButton.setEnabled(false);
        nextButton.setVisibility(View.INVISIBLE);
        TextView tvSummary = (TextView) pageContainer.findViewById(R.id.tvSummary);
        StringBuilder text = new StringBuilder();
        for (String line : summary.lines) {
            text.append(line);
            // Lines are joined as HTML with two breaks after each, so each shows as its own
            // paragraph and markup inside a line renders.
            text.append("<br><br>");
        }
        tvSummary.setText(Html.fromHtml(text.toString()));
        // Saved credit card methods only decide whether expand buttons appear; an empty list hides
        // every expand button.
        List<PaymentMethod> methods = PaymentMethods.loadMethods(this, PaymentMethod.TYPE_CREDITCARD, null);
        // Indexed by payment option position, so summary.paymentOptions must have at most 10
        // entries or labels[i] throws.
        String[] labels = {"Carta di Credito", "Bank Pass", "Carta Facile", "PostoClick", "Titolo Gratuito", "Differito",
                "", "Carta di Credito", "", "Carta di Credito o Prepagata"};
        LinearLayout buttons = (LinearLayout) pageContainer.findViewById(R.id.llButtons);
        // Example: options true only at 0 and 7 with two saved cards gives two buttons, both with
        // a visible expand control.
        for (int i = 0; i < summary.paymentOptions.length; i++) {
            if (summary.paymentOptions[i]) {
                ViewGroup item = (ViewGroup) LayoutInflater.from(this)
                        .inflate(R.layout.purchase_trenitalia_button, buttons, false);
                View hSeparator = item.findViewById(R.id.hSeparator);
                View vSeparator = item.findViewById(R.id.vSeparator);
                View expand = item.findViewById(R.id.btExpand);
                // Credit card options can be expanded to pick a saved payment method
                if (i == 0 || i == 7 || i == 9) {
                    // The tag carries the option index so the shared listener can tell which
                    // option was expanded.
                    expand.setTag(Integer.valueOf(i));
                    expand.setOnClickListener(expandClickListener);
                }
                Button purchase = (Button) item.findViewById(R.id.btPurchase);
                purchase.setText(labels[i]);
                purchase.setTag(Integer.valueOf(i));
                purchase.setOnClickListener(purchaseClickListener);
                buttons.addView(item);
                // The separator is hidden only when the enabled option sits in the array's last
                // slot.
                if (i == summary.paymentOptions.length - 1) {
                    hSeparator.setVisibility(View.GONE);
                }
                // && binds tighter than ||, so this reads as "not a credit card option, or no
                // saved methods"; i=7 with one saved card keeps the expand control, i=3 always
                // hides it.
                if (i != 0 && i != 7 && i != 9 || methods.size() == 0) {
                    vSeparator.setVisibility(View.GONE);
                    expand.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills the fares screen: one row per trip, four spinners preselected from the item marked
     * selected, delivery radio buttons, the price and an optional card number.
     */
    void showFares(FaresData page) {
        showStep(1);
        LinearLayout trains = (LinearLayout) pageContainer.findViewById(R.id.llTrains);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (Trip trip : page.trips) {
            View view = inflater.inflate(R.layout.item_purchase_train, null);
            ((TextView) view.findViewById(R.id.tvDepTime)).setText(TimeFormatter.formatTime(trip.departureTime));
            ((TextView) view.findViewById(R.id.tvArrTime)).setText(TimeFormatter.formatTime(trip.arrivalTime));
            ((TextView) view.findViewById(R.id.tvFrom)).setText(trip.from);
            ((TextView) view.findViewById(R.id.tvTo)).setText(trip.to);
            ((TextView) view.findViewById(R.id.tvName)).setText(trip.train.name);
            trains.addView(view);
        }
        Spinner fareSpinner = (Spinner) pageContainer.findViewById(R.id.spFare);
        fareSpinner.setAdapter(new TitledSpinnerAdapter(this, R.string.fare, page.fares));
        // When no fare is marked selected the loop ends with fareIndex equal to the list size,
        // e.g. 3 for three fares, and that value becomes the tag.
        int fareIndex;
        for (fareIndex = 0; fareIndex < page.fares.size(); fareIndex++) {
            if (page.fares.get(fareIndex).selected) {
                fareSpinner.setSelection(fareIndex);
                break;
            }
        }
        // The tag records the index the page itself selected, for the listener to compare against.
        fareSpinner.setTag(Integer.valueOf(fareIndex));
        fareSpinner.setOnItemSelectedListener(fareSelectedListener);
        Spinner adultsSpinner = (Spinner) pageContainer.findViewById(R.id.spAdulti);
        adultsSpinner.setAdapter(new TitledSpinnerAdapter(this, R.string.adults, page.adults));
        int adultsIndex;
        for (adultsIndex = 0; adultsIndex < page.adults.size(); adultsIndex++) {
            if (page.adults.get(adultsIndex).selected) {
                adultsSpinner.setSelection(adultsIndex);
                break;
            }
        }
        adultsSpinner.setTag(Integer.valueOf(adultsIndex));
        adultsSpinner.setOnItemSelectedListener(passengerSelectedListener);
        // Looked up in the whole activity layout rather than the page container; it finds the same
        // view as long as no other view has this id.
        Spinner boysSpinner = (Spinner) findViewById(R.id.spRagazzi);
        boysSpinner.setAdapter(new TitledSpinnerAdapter(this, R.string.boys, page.boys));
        int boysIndex;
        for (boysIndex = 0; boysIndex < page.boys.size(); boysIndex++) {
            if (page.boys.get(boysIndex).selected) {
                boysSpinner.setSelection(boysIndex);
                break;
            }
        }
        boysSpinner.setTag(Integer.valueOf(boysIndex));
        boysSpinner.setOnItemSelectedListener(passengerSelectedListener);
        Spinner classSpinner = (Spinner) pageContainer.findViewById(R.id.spClass);
        classSpinner.setAdapter(new TitledSpinnerAdapter(this, R.string.service_class, page.classes));
        int classIndex;
        for (classIndex = 0; classIndex < page.classes.size(); classIndex++) {
            if (page.classes.get(classIndex).selected) {
                classSpinner.setSelection(classIndex);
                break;
            }
        }
        classSpinner.setTag(Integer.valueOf(classIndex));
        classSpinner.setOnItemSelectedListener(classSelectedListener);
        RadioGroup deliveryGroup = (RadioGroup) pageContainer.findViewById(R.id.rgDelivery);
        // Radio ids are 0-based positions, while the tag keeps the site's delivery code that
        // nextClick sends back.
        int id = 0;
        for (DeliveryOption option : page.deliveryOptions) {
            RadioButton button = new RadioButton(this);
            button.setTextColor(Color.BLACK);
            button.setText(Html.fromHtml(option.label));
            button.setTag(option.code);
            button.setId(id);
            deliveryGroup.addView(button);
            id++;
        }
        // setPrice searches pageContainer, so it only works after showStep(1) has inflated the
        // fares layout.
        setPrice(page.price);
        EditText cardNumber = (EditText) pageContainer.findViewById(R.id.etCardNumber);
        cardNumber.setText(page.cardNumber);
        // The field is made visible only when the page supplied a number, and nextClick sends it
        // only while visible.
        if (page.cardNumber != null) {
            cardNumber.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Given the URL of the loaded page, injects the saved card into either of two payment gateway
     * forms; the host checks are independent, and each needs a saved credit card with an id of at
     * least 0.
     */
    void fillPaymentForm(String url) {
        if (PurchasePrinolio.isHostOf(url, "unicredito.it") && paymentMethod != null && paymentMethod.id >= 0L && paymentMethod.type == PaymentMethod.TYPE_CREDITCARD) {
            // Keeps the year's last two digits, so 2027 becomes "27"; this assumes a four-digit
            // year.
            String year = String.valueOf(paymentMethod.cardYear).substring(2);
            // cardType indexes a five-entry code array, so it must be 0 to 4; only the free-text
            // names pass through escapeJs.
            runScript("setCreditCard('" + (new String[]{"VISA", "MAST", "AMEX", "DINE", "MAES"})[paymentMethod.cardType]
                    + "', '" + paymentMethod.cardNumber + "', " + paymentMethod.cardMonth + ", '" + year + "', '"
                    + escapeJs(paymentMethod.firstName) + "', '" + escapeJs(paymentMethod.lastName) + "');");
        }
        if (PurchasePrinolio.isHostOf(url, "europsl.eu") && paymentMethod != null && paymentMethod.id >= 0L && paymentMethod.type == PaymentMethod.TYPE_CREDITCARD) {
            String year = String.valueOf(paymentMethod.cardYear).substring(2);
            // The second gateway takes no card type and gets the month as a quoted string instead
            // of a number.
            runScript("setCreditCardNew('" + paymentMethod.cardNumber + "', '" + paymentMethod.cardMonth + "', '" + year + "', '"
                    + escapeJs(paymentMethod.firstName) + "', '" + escapeJs(paymentMethod.lastName) + "');");
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        if (value == null)
            return null;
        // Backslashes are doubled first so the ones added before quotes are not doubled again:
        // O'Neil becomes O\'Neil. Null comes back as null, which string concatenation turns into
        // the text "null".
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Lookups repeat on every call because setContentView after a configuration change creates
        // new views, while the WebView itself is created once and reused.
        webViewLayout = (ViewGroup) findViewById(R.id.vWeb);
        nextButton = (Button) findViewById(R.id.btNext);
        pageContainer = (ViewGroup) findViewById(R.id.pageContainer);
        urlText = (TextView) findViewById(R.id.tvUrl);
        if (webView == null) {

            webView = new WebView(this);
            // The cache is cleared only when the WebView is first created, not on each reattach.
            webView.clearCache(true);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(false);
            settings.setSupportMultipleWindows(false);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportZoom(true);
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            settings.setLoadWithOverviewMode(false);
            settings.setUseWideViewPort(true);

            webView.setWebViewClient(new SipaxWebViewClient(this));

            webView.setWebChromeClient(new WebChromeClient());

            // The bridge is exposed to the page's JavaScript under the global name "orariotreni".
            webView.addJavascriptInterface(new WebAppBridge(this), "orariotreni");

            webView.requestFocus(View.FOCUS_DOWN);
            webView.setOnTouchListener(new WebTouchListener(this));
        }

        ((ViewGroup) findViewById(R.id.webViewContainer)).addView(webView, 0);

    }

    /**
     * Detaches the WebView and the current page view before the layout is replaced, so both
     * survive and can be added to the new layout, since a view that still has a parent cannot be
     * added elsewhere.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        if (webView != null)
            ((ViewGroup) findViewById(R.id.webViewContainer)).removeView(webView);
        View page = null;
        if (pageContainer.getChildCount() > 0) {
            page = pageContainer.getChildAt(0);
            pageContainer.removeAllViews();
        }
        super.onConfigurationChanged(config);
        setContentView(R.layout.activity_purchase);
        initWebView();
        if (page != null)
            pageContainer.addView(page);
        // The new layout starts the web area with its default visibility, so step 3 shows it
        // again.
        if (step == 3) {
            webViewLayout.setVisibility(View.VISIBLE);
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
        Timetable.SolutionsType st = AppPreferences.getInstance(this).getSolutionsType();
        includeLocal = st == Timetable.SolutionsType.ALL || st == Timetable.SolutionsType.LOCAL;
        try {
            trenitaliaStyle = RawResourceReader.read(this, R.raw.style_trenitalia);
            trenitaliaScripts = RawResourceReader.read(this, R.raw.scripts_trenitalia);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clear all cookies
        //noinspection deprecation
        CookieSyncManager.createInstance(this);
        // Site cookies are cleared so each purchase starts without an earlier session; the sync
        // manager instance is created before the cookie manager is used.
        CookieManager.getInstance().removeAllCookie();

        // Makes the process-wide java.net handler refuse every cookie for connections that use it.
        CookieHandler.setDefault(new java.net.CookieManager(null, CookiePolicy.ACCEPT_NONE));

        initWebView();
        // The screen stays empty until the first page has been parsed.
        showStep(0);

        // Number of solutions asked for, sent as nreq and nreq_r.
        int hits = 20;
        boolean hasReturn = returnSolution != null;

        // The outward solution needs at least one trip; the search runs from the first trip's
        // origin to the last trip's destination.
        Trip start = outwardSolution.trips.get(0);
        Trip end = outwardSolution.trips.get(outwardSolution.trips.size() - 1);

        String year = String.valueOf(start.departureTime.getYear());
        // Day and month are padded to two digits and the hour is not: day 5, month 3, departing
        // 9:40 gives "05", "03" and "9", and minutes are always sent as "00".
        String month = String.format("%02d", start.departureTime.getMonthOfYear());
        String day = String.format("%02d", start.departureTime.getDayOfMonth());
        String hour = String.valueOf(start.departureTime.getHourOfDay());
        FormBuilder form = new FormBuilder();

        form.add("stazin", start.from);
        form.add("stazout", end.to);
        form.add("datag", day);
        form.add("datam", month);
        form.add("dataa", year);
        form.add("timsh", hour);
        form.add("timsm", "00");

        // Reverse stations are sent even for a one-way trip.
        form.add("stazin_r", end.to);
        form.add("stazout_r", start.from);

        // The return date fields reuse the outward variables, overwriting them after the outward
        // values were added.
        if (hasReturn) {
            Trip returnStart = returnSolution.trips.get(0);
            year = String.valueOf(returnStart.departureTime.getYear());
            month = String.format("%02d", returnStart.departureTime.getMonthOfYear());
            day = String.format("%02d", returnStart.departureTime.getDayOfMonth());
            hour = String.valueOf(returnStart.departureTime.getHourOfDay());
            form.add("datag_r", day);
            form.add("datam_r", month);
            form.add("dataa_r", year);
            form.add("timsh_r", hour);
            form.add("timsm_r", "00");
            form.add("nreq_r", String.valueOf(hits));
            form.add("economy_r", includeLocal ? "1" : "0");
            form.add("car", "A");
        }

        form.add("nreq", String.valueOf(hits));
        form.add("sort", "0");
        form.add("economy", includeLocal ? "1" : "0");
        form.add("lang", "it");

        // The query comes from form.build, and the whole URL passes through WebClient.rewriteUrl
        // before loading.
        webView.loadUrl(WebClient.rewriteUrl("https://orario.trenitalia.com/b2c/nppPriceTravelSolutions.do?" + form.build()));

        Analytics.trackScreen("Purchase Trenitalia");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.purchase_ticket, menu);
        // The progress item shows only while loading is true.
        menu.findItem(R.id.progress).setVisible(loading);
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        // Cookies are cleared again, and the WebView is stopped and detached before destroy.
        CookieManager.getInstance().removeAllCookie();
        if (webView != null) {
            webView.stopLoading();
            ((ViewGroup) findViewById(R.id.webViewContainer)).removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Created with this activity and kept final, so the same handler serves the whole lifetime.
     */
    final Handler handler = new SipaxUiHandler(this);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles the raw web page so the user can see the site directly.
        if (item.getItemId() == R.id.browser)
            webViewLayout.setVisibility(webViewLayout.getVisibility() == View.VISIBLE? View.GONE : View.VISIBLE);
        if (item.getItemId() == R.id.help)
            UserGuide.start(this, "purchase_trenitalia");
        return super.onOptionsItemSelected(item);
    }

    public void backClick(View view) {
        // Goes back only when the WebView has history; otherwise the click does nothing.
        if (webView != null && webView.canGoBack())
            webView.goBack();
    }

    /**
     * Stops any current load first, then reloads the page.
     */
    public void refreshClick(View view) {
        if (webView != null) {
            webView.stopLoading();
            webView.reload();
        }
    }

    /**
     * Acts only on step 1: sends the card number, passenger and buyer fields to the page, then the
     * delivery choice, then submits.
     */
    public void nextClick(View view) {
        switch (step) {
            case 1:
                EditText card = (EditText) pageContainer.findViewById(R.id.etCardNumber);
                EditText cardPrefix = (EditText) pageContainer.findViewById(R.id.etCard);
                EditText passengerName = (EditText) pageContainer.findViewById(R.id.etName);
                EditText passengerSurname = (EditText) pageContainer.findViewById(R.id.etSurname);
                EditText buyerName = (EditText) pageContainer.findViewById(R.id.etBuyerName);
                EditText buyerSurname = (EditText) pageContainer.findViewById(R.id.etBuyerSurname);
                EditText buyerEmail = (EditText) pageContainer.findViewById(R.id.etBuyerEmail);
                RadioGroup deliveryType = (RadioGroup) pageContainer.findViewById(R.id.rgDelivery);

                if (card.getVisibility() == View.VISIBLE)
                    runScript("setCardNumber('" + escapeJs(card.getText().toString()) + "')");
                // The text of etCard is sent as the third argument of setPersonalInfo.
                runScript(String.format("setPersonalInfo('%s', '%s', '%s')", escapeJs(passengerName.getText().toString()), escapeJs(passengerSurname.getText().toString()), escapeJs(cardPrefix.getText().toString())));
                runScript(String.format("setBuyerInfo('%s', '%s', '%s')", escapeJs(buyerName.getText().toString()), escapeJs(buyerSurname.getText().toString()), escapeJs(buyerEmail.getText().toString())));

                boolean deliverySet = false;
                for (int rb = 0; rb < deliveryType.getChildCount(); rb++) {
                    RadioButton button = (RadioButton) deliveryType.getChildAt(rb);
                    if (button.isChecked()) {
                        // The tag is the delivery code set in showFares.
                        runScript("changeDelivery('" + button.getTag() + "')");
                        deliverySet = true;
                    }
                }
                // With no delivery chosen the message is shown and nothing is submitted, although
                // the personal and buyer info has already been sent.
                if (!deliverySet) {
                    Analytics.showMessage(this, 0, R.string.set_delivery, null);
                    return;
                }

                // Called directly, without the script prefix that runScript adds.
                webView.loadUrl("javascript:makeSubmit('1');");
                break;
            default:
                break;
        }
    }

    /**
     * Starts the duplicate check in the page, then marks step 3 and reveals the web view so the
     * user carries on there.
     */
    void checkDuplicate(int index) {
        webView.loadUrl("javascript:checkDuplicate(" + index + ");");
        step = 3;
        webViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Every call sends the full script text again ahead of the named call.
     */
    final void runScript(String name) {
        webView.loadUrl("javascript:" + trenitaliaScripts + " " + name);
    }

    void setPrice(String price) {
        TextView tvPrice = (TextView) pageContainer.findViewById(R.id.tvPrice);
        // A null price shows as empty text; otherwise a euro sign is added, so "12,50" becomes
        // "12,50 €".
        price = price != null ? price + " €" : "";
        tvPrice.setText(price);
    }

    @Override
    public void onKeyEntered(String key) {
        // Reloads only for an id above 0, using the entered key; checkDuplicate runs either way.
        if (paymentMethod != null && paymentMethod.id > 0)
            paymentMethod = PaymentMethods.load(this, paymentMethod.id, key);
        checkDuplicate(duplicateIndex);
    }

    @Override
    public void onCancel() {

    }
}
