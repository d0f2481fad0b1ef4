/*
 * Runs a ticket purchase on the operator's mobile booking site inside an embedded WebView,
 * starting from a native form of passenger counts, a saved or typed account, a payment method and
 * a promo code. At step 0, nextClick may first ask for the encryption key through ConfirmDialog,
 * then submitLogin either posts the login form or goes straight to submitSearch, which posts the
 * search form. onPageLoaded reacts to loaded URLs by injecting stored card data through runScript,
 * which prepends the bundled script resource to each snippet. The fields step, paymentMethod,
 * account and ticketsKey are shared between these handlers, and setupWebView must run before any
 * post or script because it creates the WebView and looks up the views.
 */
package org.elvarix.orariotreni.app.activities;

import android.annotation.SuppressLint;
import android.content.Context;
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

import org.joda.time.DateTime;
import org.elvarix.orariotreni.adapters.TitledSpinnerAdapter;
import org.elvarix.orariotreni.app.db.Accounts;
import org.elvarix.orariotreni.app.db.PaymentMethods;
import org.elvarix.orariotreni.app.dialogs.ConfirmDialog;
import org.elvarix.orariotreni.app.dialogs.DialogCallback;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.utils.RawResourceReader;
import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.db.PaymentMethod;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.orariotreni.net.FormBuilder;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.treni_lite.R;
import app.common.util.helpers.Analytics;

/**
 * Listens to both the account and payment spinners, and receives the user's key from ConfirmDialog
 * as its DialogCallback.
 */
public class PurchaseItalo extends PurchaseBaseActivity implements AdapterView.OnItemSelectedListener, DialogCallback {
	/**
	 * Created once and reused across configuration changes. setupWebView and
	 * onConfigurationChanged move it between containers instead of recreating it.
	 */
	private WebView webView;
	ViewGroup pageContainer;
	ViewGroup webContainer;
	TextView urlText;
	Button nextButton;
	/**
	 * Read from a raw resource in onCreate. It stays null if that read throws.
	 */
	String styleCss;
	private String scriptsJs;
	/**
	 * At 0 the Next button submits the native form, at 1 it clicks a page element named by the
	 * button tag, and at 4 the browser stays visible after a rotation.
	 */
	int step;
	private View.OnClickListener helpClickListener = new HelpClickListener(this);
	final Handler handler = new UiHandler(this);
	/**
	 * Read by onCreateOptionsMenu to show or hide the progress item.
	 */
	boolean progressVisible;
	public String cachedToken;

	/**
	 * Looks up an existing account by username and type first, so saving the same username again
	 * updates that record instead of adding a second one. ticketsKey is passed to both the lookup
	 * and the save.
	 */
	private void storeAccount(String username, String password) {
		Account acc = Accounts.search(this, username, Account.TYPE_ITALO, ticketsKey);
		if (acc == null) acc = new Account();
		acc.type = Account.TYPE_ITALO;
		acc.username = username;
		acc.password = password;
		Accounts.saveAccount(this, acc, ticketsKey);
		Toast.makeText(this, R.string.account_saved, Toast.LENGTH_SHORT).show();
	}

	// Escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJs(String value) {
		// A null value is passed through unchanged.
		if (value == null) return null;
		// Backslashes are doubled first so the backslashes added for quotes and newlines are not
		// doubled again. For example, O'Neil becomes O\'Neil.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	void onPageLoaded(String url) {
		// Card details are injected only on the payment page, and only for a stored card (id 0 or
		// above, type 0); the Next button is disabled there because the remaining steps happen
		// inside the page.
		if (url.contains("Booking_Acquisto_Pagamento.aspx")) {
			nextButton.setEnabled(false);
			if (paymentMethod != null && paymentMethod.id >= 0 && paymentMethod.type == PaymentMethod.TYPE_CREDITCARD) {
				// The month is zero-padded and the year is kept as a plain number, so month 3
				// becomes '03'. The holder name is first and last name joined by a space.
				runScript(String.format("setCreditCart('%s', '%02d', '%d', '%s');", escapeJs(paymentMethod.cardNumber),
						paymentMethod.cardMonth, paymentMethod.cardYear,
						escapeJs(paymentMethod.firstName + " " + paymentMethod.lastName)));
				// cardType values 0 to 3 each click one of four radio buttons on the page. Any
				// other value leaves the page's selection as it is.
				switch (paymentMethod.cardType) {
					case 0:
						runScript("$('#radio_4').click();");
						break;
					case 1:
						runScript("$('#radio_3').click();");
						break;
					case 2:
						runScript("$('#radio_1').click();");
						break;
					case 3:
						runScript("$('#radio_2').click();");
						break;
					default:
						break;
				}
			}
		}
		// The WebView container is made visible on the payment provider's pages so the user can
		// act on them directly.
		if (url.contains("paypal.com")) {
			webContainer.setVisibility(View.VISIBLE);
		}
	}

	void showLoginFailed() {
		Analytics.showMessage(this, 0, R.string.login_failed, null);
	}

	/**
	 * userKey is null when no key was asked for. Nothing happens if etUser is not found, meaning
	 * the first form page is not shown.
	 */
	private void submitLogin(String userKey) {
		Spinner spPayment = (Spinner) pageContainer.findViewById(R.id.spPayment);
		Spinner spAccount = (Spinner) pageContainer.findViewById(R.id.spAccount);
		EditText etUser = (EditText) pageContainer.findViewById(R.id.etUser);
		EditText etPass = (EditText) pageContainer.findViewById(R.id.etPass);
		if (etUser != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard before the page starts loading.
			imm.hideSoftInputFromWindow(etUser.getWindowToken(), 0);

			paymentMethod = (PaymentMethod) spPayment.getSelectedItem();
			// A stored method, with an id above 0, is reloaded in full when a key is available.
			// Otherwise the spinner item itself is used.
			if (paymentMethod.id > 0 && userKey != null) {
				paymentMethod = PaymentMethods.load(this, paymentMethod.id, userKey);
			}
			// For the payment provider, a login_email cookie holding the stored username is set on
			// that domain before any navigation there.
			if (paymentMethod != null && paymentMethod.type == PaymentMethod.TYPE_PAYPAL) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setCookie("paypal.com", "login_email=" + URLEncoder.encode(paymentMethod.username) + "; Domain=.paypal.com; Path=/; Expires=Sat, 01 Jan 2050 15:00:00 GMT; HttpOnly; Secure");
			}

			// The two placeholder accounts added in onCreate have no stored id, so they take the
			// else branch and use whatever is typed in the user and password fields.
			account = (Account) spAccount.getSelectedItem();
			if (account.id > 0) {
				account = Accounts.load(this, account.id, userKey);
			} else {
				account = new Account();
				account.type = Account.TYPE_ITALO;
				account.username = etUser.getText().toString().trim();
				account.password = etPass.getText().toString().trim();
			}
			// The login form is posted only when both username and password are non-empty.
			// Otherwise login is skipped and the search is submitted directly.
			if (account.username != null && account.username.length() > 0 && account.password != null && account.password.length() > 0) {
				FormBuilder formData = new FormBuilder();
				formData.add("__EVENTTARGET", "SSOCustomerAccountLoginView$ButtonLogIn");
				formData.add("__EVENTARGUMENT", "");
				formData.add("SSOCustomerAccountLoginView$TextBoxUserID", account.username);
				formData.add("SSOCustomerAccountLoginView$PasswordFieldPassword", account.password);
				// These fields give the server the URLs to redirect to after a successful or
				// failed login.
				formData.add("ReturnUrl", "http://m.italotreno.it/?LoggedIn=true");
				formData.add("ReturnErrorUrl_generic", "http://m.italotreno.it/?InvalidCredential=true");
				formData.add("ReturnErrorUrl_sessionExpired", "http://m.italotreno.it/?InvalidCredential=true");
				formData.add("ReturnErrorUrl_validationError", "http://m.italotreno.it/?InvalidCredential=true");
				String body = formData.build();
				// The body is encoded with the platform's default charset.
				webView.postUrl(WebClient.rewriteUrl("https://biglietti.italotreno.it/SSOLogin.aspx"), body.getBytes());
			} else {
				submitSearch();
			}
		}
	}

	// Maps a station name to the Italo station code and display name
	private static String[] resolveStation(String station) {
		// The name is lower-cased and cut at any opening parenthesis. For example, "Milano
		// Centrale (MI)" becomes "milano centrale", which matches the Milano Centrale branch.
		station = station.toLowerCase().trim();
		if (station.contains("(")) {
			station = station.substring(0, station.indexOf('(')).trim();
		}
		// Branches are tested in order, so the "rho fiera" prefix wins before any generic Milano
		// rule. The result is a code and display name pair, or null when no branch matches.
		if (station.startsWith("rho fiera")) {
			return new String[]{"RRO", "Rho-Fiera Mil."};
		} else if (station.equals("ancona")) {
			return new String[]{"FF_", "Ancona"};
		} else if (station.equals("rimini")) {
			return new String[]{"J__", "Rimini"};
		} else if (station.equals("rimini fiera")) {
			return new String[]{"RNF", "Rimini Fiera"};
		} else if (station.equals("pesaro")) {
			return new String[]{"PY_", "Pesaro"};

		} else if (station.equals("reggio emilia") || station.equals("reggio emilia av") || station.equals("reggio emilia mediopadana")) {
			return new String[]{"AAV", "Reggio Emilia AV"};
		} else if (station.equals("bologna") || (station.contains("bologna") && (station.contains("centrale") || station.contains("c.")))) {
			return new String[]{"BC_", "Bologna Centrale"};
		} else if (station.contains("milano") && station.contains("rho") && station.contains("fiera")) {
			return new String[]{"RRO", "Rho Fiera Milano"};
		} else if (station.equals("firenze") || (station.contains("firenze") && (station.contains("novella") || (station.contains("s.") && station.contains("m."))))) {
			return new String[]{"SMN", "Firenze S. M. Novella"};
		} else if (station.equals("milano") || (station.contains("milano") && (station.contains("centrale") || station.contains("c.le")))) {
			return new String[]{"MC_", "Milano Centrale"};
		} else if (station.contains("milano") && (station.contains("garibaldi") || (station.contains("p.") && station.contains("g.")))) {
			return new String[]{"MPG", "Milano Porta Garibaldi"};
		} else if (station.contains("milano") && (station.contains("rogoredo") || station.contains("rog."))) {
			return new String[]{"RG_", "Milano Rogoredo"};
		} else if (station.equals("napoli") || (station.contains("napoli") && (station.contains("centrale") || station.contains("c.")))) {
			return new String[]{"NAC", "Napoli Centrale"};
		} else if (station.equals("roma") || (station.contains("roma") && station.contains("termini"))) {
			return new String[]{"RMT", "Roma Termini"};
		} else if (station.contains("roma") && (station.contains("tiburtina") || station.contains("tib."))) {
			return new String[]{"RTB", "Roma Tiburtina"};
		} else if (station.contains("roma") && (station.contains("ost.") || station.contains("ostiense"))) {
			return new String[]{"OST", "Roma Ostiense"};
		} else if (station.equals("salerno")) {
			return new String[]{"SAL", "Salerno"};
		} else if (station.equals("venezia mestre") || station.equals("venezia m.")) {
			return new String[]{"VEM", "Venezia Mestre"};
		} else if (station.equals("venezia") || (station.contains("venezia") && (station.contains("lucia") || station.contains("l.")))) {
			return new String[]{"VSL", "Venezia S.Lucia"};
		} else if (station.equals("padova")) {
			return new String[]{"PD_", "Padova"};
		} else if (station.equals("torino porta susa")) {
			return new String[]{"OUE", "Torino Porta Susa"};
		} else if (station.equals("torino porta nuova")) {
			return new String[]{"TOP", "Torino Porta Nuova"};
		} else if (station.equals("verona porta nuova")) {
			return new String[]{"VPN", "Verona Porta Nuova"};
		} else if (station.equals("brescia")) {
			return new String[]{"BSC", "Brescia"};
		} else if (station.equals("carpi")) {
			return new String[]{"CRP", "Carpi"};
		} else if (station.equals("cremona")) {
			return new String[]{"CRN", "Cremona"};
		} else if (station.equals("mantova")) {
			return new String[]{"MAV", "Mantova"};
		} else if (station.equals("modena")) {
			return new String[]{"Q__", "Modena"};
		} else if (station.equals("parma")) {
			return new String[]{"Y__", "Parma"};
		} else if (station.equals("piacenza")) {
			return new String[]{"P__", "Piacenza"};
		} else if (station.startsWith("sassuolo")) {
			return new String[]{"SXX", "Sassuolo"};
		} else if (station.equals("bergamo")) {
			return new String[]{"BGM", "Bergamo"};
		} else if (station.equals("matera")) {
			return new String[]{"MXT", "Matera"};
		} else if (station.equals("cilento")) {
			return new String[]{"CI0", "Cilento"};
		} else if (station.equals("potenza")) {
			return new String[]{"PZI", "Potenza"};
		} else if (station.startsWith("taranto")) {
			return new String[]{"TAT", "Taranto"};
		} else {
			return null;
		}
	}

	/**
	 * The whole script resource is prepended on every call so that helpers such as setCreditCart
	 * exist in whatever page is currently loaded. evaluateJavascript is used from KitKat on, and a
	 * javascript: URL is used before it.
	 */
	final void runScript(String script) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(scriptsJs + " " + script, null);
		} else {
			webView.loadUrl("javascript:" + scriptsJs + " " + script);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		webContainer = (ViewGroup) findViewById(R.id.vWeb);
		nextButton = (Button) findViewById(R.id.btNext);
		pageContainer = (ViewGroup) findViewById(R.id.pageContainer);
		urlText = (TextView) findViewById(R.id.tvUrl);
		if (webView == null) {
			webView = new WebView(this);
			webView.clearCache(true);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(false);
			webSettings.setSupportMultipleWindows(false);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setSupportZoom(true);
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			webSettings.setLoadWithOverviewMode(false);
			webSettings.setUseWideViewPort(true);

			webView.setWebViewClient(new ItaloWebViewClient(this));
			webView.setWebChromeClient(new WebChromeClient());
			// Page scripts reach ItaloJsInterface through the global name "orariotreni".
			webView.addJavascriptInterface(new ItaloJsInterface(this), "orariotreni");
			webView.requestFocus(View.FOCUS_DOWN);
			webView.setOnTouchListener(new WebTouchListener(this));
		}
		ViewGroup container = (ViewGroup) findViewById(R.id.webViewContainer);
		// The WebView is inserted as the first child of the container. It must already be detached
		// from any previous parent.
		container.addView(webView, 0);
	}

	/**
	 * Selected spinner positions are used directly as passenger counts. This works because the
	 * adapters set in onCreate list "0" upward.
	 */
	final void submitSearch() {
		FormBuilder formData = new FormBuilder();
		Spinner spAdulti = (Spinner) pageContainer.findViewById(R.id.spAdulti);
		Spinner spRagazzi = (Spinner) pageContainer.findViewById(R.id.spRagazzi);
		Spinner spSenior = (Spinner) pageContainer.findViewById(R.id.spSenior);
		Spinner spBambini = (Spinner) pageContainer.findViewById(R.id.spBambini);
		EditText etPromo = (EditText) pageContainer.findViewById(R.id.etPromo);

		// Adults, young passengers and seniors together may not exceed 9, and infants are not
		// counted. For example, 5 adults plus 5 seniors gives 10 and is rejected.
		if (spAdulti.getSelectedItemPosition() + spRagazzi.getSelectedItemPosition() + spSenior.getSelectedItemPosition() > 9) {
			Analytics.showMessage(this, 0, getString(R.string.error_max_passengers) + " (max. 9)", null);
			return;
		}
		// Infants may not outnumber adults plus seniors. For example, 1 adult, 0 seniors and 2
		// infants shows the children error.
		if (spAdulti.getSelectedItemPosition() + spSenior.getSelectedItemPosition() < spBambini.getSelectedItemPosition()) {
			Analytics.showMessage(this, 0, getString(R.string.error_max_children), null);
			return;
		}

		int roundTrip = getReturnSolution() != null ? 1 : 0;

		// Only the first leg's origin and the last leg's destination are sent, so any intermediate
		// changes are ignored. The outward solution must contain at least one trip.
		Trip firstTrip = getOutwardSolution().trips.get(0);
		Trip lastTrip = getOutwardSolution().trips.get(getOutwardSolution().trips.size() - 1);
		String[] from = resolveStation(firstTrip.from);
		String[] to = resolveStation(lastTrip.to);
		if (from == null || to == null) {
			Analytics.showMessage(this, 0, R.string.error_station_italo, null);
			return;
		}
		String fromId = from[0];
		String toId = to[0];
		// The date is formatted and then split. A departure on day 7 of month 3 gives a day field
		// of "07" and a month field of the year, a hyphen, and "03".
		String departureDate = String.format("%d-%02d-%02d", firstTrip.departureTime.getYear(), firstTrip.departureTime.getMonthOfYear(), firstTrip.departureTime.getDayOfMonth());
		String[] departureParts = departureDate.split("-");
		formData.add("RestylingMSiteNEASIBARView$RadioButtonMarketStructure", roundTrip != 0 ? "RoundTrip" : "OneWay");
		formData.add("RestylingMSiteNEASIBARView$TextBoxMarketOrigin1", fromId);
		formData.add("RestylingMSiteNEASIBARView$TextBoxMarketDestination1", toId);
		formData.add("RestylingMSiteNEASIBARView$DropDownListMarketDay1", departureParts[2]); // day
		formData.add("RestylingMSiteNEASIBARView$DropDownListMarketMonth1", departureParts[0] + "-" + departureParts[1]); // year-month
		if (roundTrip != 0) {
			// The return date comes from the first trip of the return solution and is split the
			// same way as the outward date.
			DateTime datetime = getReturnSolution().trips.get(0).departureTime;
			String returnDate = String.format("%d-%02d-%02d", datetime.getYear(), datetime.getMonthOfYear(), datetime.getDayOfMonth());
			String[] returnParts = returnDate.split("-");
			formData.add("RestylingMSiteNEASIBARView$DropDownListMarketDay2", returnParts[2]); // day
			formData.add("RestylingMSiteNEASIBARView$DropDownListMarketMonth2", returnParts[0] + "-" + returnParts[1]); // year-month
		}
		formData.add("RestylingMSiteNEASIBARView$DropDownListPassengerType_ADT", String.valueOf(spAdulti.getSelectedItemPosition()));
		formData.add("RestylingMSiteNEASIBARView$DropDownListPassengerType_CHD", String.valueOf(spRagazzi.getSelectedItemPosition()));
		formData.add("RestylingMSiteNEASIBARView$DropDownListPassengerType_SNR", String.valueOf(spSenior.getSelectedItemPosition()));
		formData.add("RestylingMSiteNEASIBARView$InfantTextBox", String.valueOf(spBambini.getSelectedItemPosition()));
		formData.add("RestylingMSiteNEASIBARView$DropDownListSearchBy", "columnView");
		formData.add("RestylingMSiteNEASIBARView$DropDownListFareTypes", "ST");
		formData.add("RestylingMSiteNEASIBARView$ButtonSubmit", "Cerca");
		formData.add("promocode", etPromo.getText().toString().trim());
		formData.add("__EVENTTARGET", "");
		formData.add("__EVENTARGUMENT", "");
		webView.postUrl(WebClient.rewriteUrl("https://biglietti.italotreno.it/Mobile_Booking_Acquisto_Ricerca.aspx"), formData.build().getBytes());
	}

	/**
	 * Dismissing the key dialog does nothing, so the user stays on the native form.
	 */
	@Override
	public final void onCancel() {
	}

	@Override
	public final void onKeyEntered(String userKey) {
		// The key is kept so that a later saveAccountClick does not ask for it again.
		this.ticketsKey = userKey;
		submitLogin(userKey);
	}

	public void backClick(View v) {
		if (webView != null && webView.canGoBack()) webView.goBack();
	}

	public void nextClick(View v) {
		switch (step) {
			case 0:
				// A non-empty stored encryption key means saved records can be decrypted.
				boolean hasKey = AppPreferences.getInstance(this).getEncryptionKey().length() > 0;
				Spinner spPayment = (Spinner) pageContainer.findViewById(R.id.spPayment);
				Spinner spAccount = (Spinner) pageContainer.findViewById(R.id.spAccount);
				// The key is requested only when a saved account is chosen (position above the two
				// placeholders) or a saved payment method is chosen (position above the manual
				// entry).
				if (hasKey && (spAccount.getSelectedItemPosition() > 1 || spPayment.getSelectedItemPosition() > 0)) {
					new ConfirmDialog(this, this).show();
				} else {
					submitLogin(null);
				}
				break;
			case 1:
				// The button tag holds the id of the page element to click. sellFare is then
				// called through a javascript: URL, without the script prefix.
				String tagScript = (String) nextButton.getTag();
				runScript("$('#" + tagScript + "').click();");
				webView.loadUrl("javascript:sellFare();");
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (webView != null) {
			ViewGroup container = (ViewGroup) findViewById(R.id.webViewContainer);
			container.removeView(webView);
		}
		// the whole form moves to the new layout: the help banner (when shown) and the passengers
		View[] oldContent = new View[pageContainer.getChildCount()];
		for (int i = 0; i < oldContent.length; i++) {
			oldContent[i] = pageContainer.getChildAt(i);
		}
		// The old children must be removed before they can be re-added to the new pageContainer
		// found by setupWebView.
		pageContainer.removeAllViews();
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.activity_purchase);
		setupWebView();
		for (View view : oldContent) pageContainer.addView(view);
		// Step 4 keeps the browser visible after the new layout is applied.
		if (step == 4) webContainer.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// If either read throws, the exception is only logged, and any field not yet assigned
			// stays null.
			styleCss = RawResourceReader.read(this, R.raw.style_italo);
			scriptsJs = RawResourceReader.read(this, R.raw.scripts_italo);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each purchase starts with no WebView cookies. The process-wide java.net handler is set
		// to accept none, so java.net connections in the app keep no cookies either.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
		CookieHandler.setDefault(new java.net.CookieManager(null, CookiePolicy.ACCEPT_NONE));

		setupWebView();

		step = 0;
		// The layout's own children are discarded, so pageContainer holds only the optional help
		// banner and the first form page.
		pageContainer.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(this);
		if (AppPreferences.getInstance(this).shouldShowHelp("purchase_italo")) {
			pageContainer.addView(Analytics.createHelpBanner(this, R.string.help_purchase_italo, helpClickListener));
		}
		pageContainer.addView(inflater.inflate(R.layout.purchase_italo_0, null));

		Spinner spSenior = (Spinner) pageContainer.findViewById(R.id.spSenior);
		spSenior.setAdapter(new TitledSpinnerAdapter(this, R.string.senior, new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8"}));

		Spinner spBambini = (Spinner) pageContainer.findViewById(R.id.spBambini);
		spBambini.setAdapter(new TitledSpinnerAdapter(this, R.string.children_italo, new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"}));

		Spinner spAdulti = (Spinner) pageContainer.findViewById(R.id.spAdulti);
		spAdulti.setAdapter(new TitledSpinnerAdapter(this, R.string.adults, new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"}));
		// Defaults to one adult.
		spAdulti.setSelection(1);

		Spinner spRagazzi = (Spinner) pageContainer.findViewById(R.id.spRagazzi);
		spRagazzi.setAdapter(new TitledSpinnerAdapter(this, R.string.boys_italo, new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8"}));

		Spinner spAccount = (Spinner) findViewById(R.id.spAccount);
		List<Account> accounts = Accounts.loadAccounts(this, Account.TYPE_ITALO, null);
		Account noLogin = new Account();
		noLogin.type = -1;
		noLogin.username = getString(R.string.no_login);
		// Position 0 is the no-login placeholder and position 1 is manual entry. nextClick relies
		// on this order by treating positions above 1 as saved, and onItemSelected relies on it by
		// treating position 1 as manual.
		accounts.add(0, noLogin);
		Account manual = new Account();
		manual.type = -1;
		manual.username = getString(R.string.manual);
		accounts.add(1, manual);
		TitledSpinnerAdapter<Account> adapterAccount = new TitledSpinnerAdapter<Account>(this, R.string.account, accounts);
		adapterAccount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spAccount.setAdapter(adapterAccount);
		spAccount.setOnItemSelectedListener(this);
		int accIdx = AppPreferences.getInstance(this).getInt("italo_last_account", 0);
		// The saved position is clamped to the last item because the list may have shrunk since it
		// was stored. For example, a saved 5 with 3 items selects 2.
		spAccount.setSelection(Math.min(spAccount.getCount() - 1, accIdx));

		Spinner spPayMethod = (Spinner) findViewById(R.id.spPayment);
		List<PaymentMethod> payMethods = PaymentMethods.loadMethods(this, PaymentMethod.TYPE_ALL, null);
		PaymentMethod manualPay = new PaymentMethod();
		manualPay.name = getString(R.string.manual);
		manualPay.type = -1;
		// Position 0 is the manual placeholder, so nextClick treats positions above 0 as saved
		// methods.
		payMethods.add(0, manualPay);
		TitledSpinnerAdapter<PaymentMethod> payAdapter = new TitledSpinnerAdapter<PaymentMethod>(this, R.string.payment_methods, payMethods);
		payAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spPayMethod.setAdapter(payAdapter);
		spPayMethod.setOnItemSelectedListener(this);
		int payIdx = AppPreferences.getInstance(this).getInt("italo_last_pay_method", 0);
		spPayMethod.setSelection(Math.min(spPayMethod.getCount() - 1, payIdx));

		Analytics.trackScreen("Purchase Italo");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.purchase_ticket, menu);
		MenuItem progress = menu.findItem(R.id.progress);
		// The progress item's visibility follows progressVisible each time the menu is built.
		progress.setVisible(progressVisible);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		// Cookies are cleared, and the WebView is stopped, detached and destroyed before the
		// activity goes away.
		CookieManager.getInstance().removeAllCookie();
		if (webView != null) {
			webView.stopLoading();
			((ViewGroup) findViewById(R.id.webViewContainer)).removeView(webView);
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if (parent.getId() == R.id.spAccount) {
			AppPreferences.getInstance(this).putInt("italo_last_account", pos);
			pageContainer.findViewById(R.id.customAccount).setVisibility(pos == 1 ? View.VISIBLE : View.GONE);
		} else if (parent.getId() == R.id.spPayment) {
			AppPreferences.getInstance(this).putInt("italo_last_pay_method", pos);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.browser) {
			// The browser item toggles the WebView container between visible and gone.
			webContainer.setVisibility(webContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
		if (item.getItemId() == R.id.help) {
			UserGuide.start(this, "purchase_italo");
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Stops any load in progress and reloads the current page.
	 */
	public void refreshClick(View v) {
		if (webView != null) {
			webView.stopLoading();
			webView.reload();
		}
	}

	/**
	 * Both fields must be non-empty. The key is asked for only when one is configured and none has
	 * been entered yet. The dialog callback stores the key and saves the account, and does not
	 * start a login.
	 */
	public void saveAccountClick(View v) {
		EditText etUser = (EditText) pageContainer.findViewById(R.id.etUser);
		EditText etPass = (EditText) pageContainer.findViewById(R.id.etPass);
		final String user = etUser.getText().toString().trim();
		final String pass = etPass.getText().toString().trim();
		if (user.isEmpty() || pass.isEmpty()) {
			Analytics.showMessage(this, 0, R.string.insert_username_password, null);
		} else {
			boolean hasKey = AppPreferences.getInstance(this).getEncryptionKey().length() > 0;
			if (hasKey && ticketsKey == null) {
				new ConfirmDialog(this, new DialogCallback() {
					@Override
					public void onKeyEntered(String userKey) {
						ticketsKey = userKey;
						storeAccount(user, pass);
					}

					@Override
					public void onCancel() {
					}
				}).show();
			} else {
				storeAccount(user, pass);
			}
		}
	}

}
