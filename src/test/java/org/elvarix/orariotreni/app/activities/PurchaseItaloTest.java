/*
 * Drives the PurchaseItalo screen from the results' buy action, through its form and the site's
 * web view, with a local server answering the posts. Each test opens the screen, fills spinners
 * and fields with the inherited select and type, then presses Next. It then reads what the
 * ShadowSiteWebView posted, which page it was told had loaded and which scripts ran. The page
 * answers through the interface registered as "orariotreni", and each such call is followed by
 * idle() so the screen has updated before the asserts. Alerts are read with message(), which also
 * clears them, so each check sees only the alert raised since the one before.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.elvarix.orariotreni.app.db.Accounts;
import org.elvarix.orariotreni.app.db.PaymentMethods;
import org.elvarix.orariotreni.app.dialogs.ConfirmDialog;
import org.elvarix.orariotreni.db.PaymentMethod;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Timetable.Provider;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PurchaseItaloTest extends PurchaseScreenTest {
    /**
     * Prefix shared by the search form's field names; each assert appends the field's own suffix
     * to it.
     */
    private static final String FORM = "RestylingMSiteNEASIBARView$";
    /**
     * The search page's address, used both as the target of the posted search and as the load that
     * starts listening for fares.
     */
    private static final String SEARCH = "https://biglietti.italotreno.it/Mobile_Booking_Acquisto_Ricerca.aspx";

    /**
     * Opens a one-way solution on train 9921 at 8:15 on DAY, between two stations the screen
     * accepts, unlike the Milano Cadorna departure refused below.
     */
    private PurchaseItalo open() {
        return open(PurchaseItalo.class, solution(Provider.ITALO, "9921", "Milano Centrale", "Roma Termini", 8, 15), "Milano Centrale", "Roma Termini");
    }

    @Test
    public void withoutLoginNextPostsTheSearchForThePassengersAndBuysTheFareThePagePicks() throws Exception {
        PurchaseItalo activity = open();
        // Spinner positions equal counts, so position 1 is the single adult the form starts with.
        // The typed-login panel starts hidden.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spAdulti)).getSelectedItemPosition());
        assertEquals(View.GONE, activity.findViewById(R.id.customAccount).getVisibility());
        select(activity, R.id.spAdulti, 2);
        select(activity, R.id.spSenior, 1);
        type(activity, R.id.etPromo, " ITALO10 ");
        activity.findViewById(R.id.btNext).performClick();

        ShadowSiteWebView web = web(activity);
        assertEquals(SEARCH, web.postedUrl);
        assertEquals("OneWay", web.field(FORM + "RadioButtonMarketStructure"));
        // Origin and destination are joined with a space only to check both in one assert; the
        // expected day and month are joined the same way, as "dd yyyy-MM".
        assertEquals("MC_ RMT", web.field(FORM + "TextBoxMarketOrigin1") + " " + web.field(FORM + "TextBoxMarketDestination1"));
        assertEquals(DAY.toString("dd yyyy-MM"), web.field(FORM + "DropDownListMarketDay1") + " " + web.field(FORM + "DropDownListMarketMonth1"));
        // With 2 adults and 1 senior chosen, the adult, child, senior and infant fields read 2, 0,
        // 1, 0 in that order.
        assertEquals("2 0 1 0", web.field(FORM + "DropDownListPassengerType_ADT") + " " + web.field(FORM + "DropDownListPassengerType_CHD")
                + " " + web.field(FORM + "DropDownListPassengerType_SNR") + " " + web.field(FORM + "InfantTextBox"));
        // The promo code typed with spaces around it is posted trimmed.
        assertEquals("ITALO10", web.field("promocode"));
        // the site answers with the fares of the train
        assertTrue(web.sendPost().getBody().contains("id=\"fare_9921_Smart\""));

        // Loading the search page shows the web view and runs listenToFares(). Next is then
        // disabled until the page reports a fare.
        web.pageLoaded(SEARCH);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vWeb).getVisibility());
        assertTrue(web.ran("listenToFares();"));
        assertFalse(activity.findViewById(R.id.btNext).isEnabled());
        // the page reports the fare the user picks; Next buys it
        ((ItaloJsInterface) web.getJavascriptInterface("orariotreni")).onFareSelected("fare_9921_Smart");
        // idle() runs the work the bridge call queued, so Next's state is read after it.
        idle();
        assertTrue(activity.findViewById(R.id.btNext).isEnabled());
        activity.findViewById(R.id.btNext).performClick();
        // Next clicks the reported fare's element by its id, then loads sellFare() as a
        // javascript: URL, which is why it is the last loaded URL.
        assertTrue(web.ran("$('#fare_9921_Smart').click();"));
        assertEquals("javascript:sellFare();", web.getLastLoadedUrl());
    }

    @Test
    public void aReturnSolutionSearchesTheReturnDayTooAndTheSiteListsBothWays() throws Exception {
        Solution back = solution(Provider.ITALO, "9958", "Roma Termini", "Milano Centrale", 16, 15);
        // solution() dates every trip on DAY, so the return trip is moved three days on; that date
        // must reach the second day and month fields.
        back.trips.get(0).departureTime = DAY.plusDays(3).withTime(16, 15, 0, 0);
        PurchaseItalo activity = open(PurchaseItalo.class, solution(Provider.ITALO, "9921", "Milano Centrale", "Roma Termini", 8, 15), back,
                "Milano Centrale", "Roma Termini");
        activity.findViewById(R.id.btNext).performClick();
        ShadowSiteWebView web = web(activity);
        // A solution with a return switches the market structure from OneWay to RoundTrip.
        assertEquals("RoundTrip", web.field(FORM + "RadioButtonMarketStructure"));
        assertEquals(DAY.plusDays(3).toString("dd yyyy-MM"), web.field(FORM + "DropDownListMarketDay2") + " " + web.field(FORM + "DropDownListMarketMonth2"));
        String page = web.sendPost().getBody();
        assertTrue(page.contains("id=\"fare_9921_Smart\"") && page.contains("id=\"fareReturn_9958_Smart\""));
    }

    @Test
    public void aTypedLoginSignsInBeforeTheSearchAndTheSavedCardFillsThePaymentPage() throws Exception {
        PaymentMethod card = new PaymentMethod();
        card.name = "Mastercard";
        card.cardType = 1;
        card.cardNumber = "5500000000000004";
        card.cardMonth = 3;
        card.cardYear = 2027;
        card.firstName = "Mario";
        card.lastName = "Rossi";
        // The card is saved with a null key, so no master password dialog interrupts Next.
        PaymentMethods.saveMethod(context, card, null);
        PurchaseItalo activity = open();
        // With no saved account, position 1 shows the panel for typing a login.
        select(activity, R.id.spAccount, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.customAccount).getVisibility());
        type(activity, R.id.etUser, "mario.rossi@example.it");
        type(activity, R.id.etPass, "treni2024");
        // Payment position 1 picks the card saved above.
        select(activity, R.id.spPayment, 1);
        activity.findViewById(R.id.btNext).performClick();

        ShadowSiteWebView web = web(activity);
        // With a login, the post goes to the sign-in page first, and the search waits for the
        // site's redirect.
        assertEquals("https://biglietti.italotreno.it/SSOLogin.aspx", web.postedUrl);
        assertEquals("mario.rossi@example.it", web.field("SSOCustomerAccountLoginView$TextBoxUserID"));
        assertEquals("treni2024", web.field("SSOCustomerAccountLoginView$PasswordFieldPassword"));
        // the site sends the web view back to the return address, which starts the search
        String back = web.sendPost().getUrl();
        assertEquals("http://m.italotreno.it/?LoggedIn=true", back);
        // shouldOverrideUrlLoading returns true for the LoggedIn return address and posts the
        // search in its place, which changes postedUrl to SEARCH.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web.view, back));
        assertEquals(SEARCH, web.postedUrl);
        // a refused login says so
        web.getWebViewClient().shouldOverrideUrlLoading(web.view, "http://m.italotreno.it/?InvalidCredential=true");
        assertEquals(context.getString(R.string.login_failed), message());

        // On the payment page the saved card fills the form with the month padded to '03', the
        // four-digit year and the two names joined by a space. Next stays disabled there.
        web.pageLoaded("https://biglietti.italotreno.it/Booking_Acquisto_Pagamento.aspx");
        assertTrue(web.ran("setCreditCart('5500000000000004', '03', '2027', 'Mario Rossi');"));
        assertTrue(web.ran("$('#radio_3').click();"));
        assertFalse(activity.findViewById(R.id.btNext).isEnabled());
    }

    @Test
    public void theFormRefusesTooManyPassengersAStationItaloDoesNotServeAndAnEmptyLoginToSave() throws Exception {
        PurchaseItalo activity = open();
        // 5 adults, 3 from spRagazzi and 2 seniors make 10, above the 9 the alert quotes, so Next
        // stops there.
        select(activity, R.id.spAdulti, 5);
        select(activity, R.id.spRagazzi, 3);
        select(activity, R.id.spSenior, 2);
        activity.findViewById(R.id.btNext).performClick();
        assertEquals(context.getString(R.string.error_max_passengers) + " (max. 9)", message());
        select(activity, R.id.spAdulti, 1);
        select(activity, R.id.spRagazzi, 0);
        select(activity, R.id.spSenior, 0);
        // One adult with 2 from spBambini stays under the total but is refused with
        // error_max_children. Neither refusal posts anything.
        select(activity, R.id.spBambini, 2);
        activity.findViewById(R.id.btNext).performClick();
        assertEquals(context.getString(R.string.error_max_children), message());
        assertNull(web(activity).postedUrl);

        // A departure the screen cannot map to the site is refused before any post.
        PurchaseItalo elsewhere = open(PurchaseItalo.class, solution(Provider.ITALO, "9921", "Milano Cadorna", "Roma Termini", 8, 15), "Milano Cadorna", "Roma Termini");
        elsewhere.findViewById(R.id.btNext).performClick();
        assertEquals(context.getString(R.string.error_station_italo), message());

        // the typed login is saved for the next purchase
        select(activity, R.id.spAccount, 1);
        // The save control is the login panel's third child.
        View save = ((ViewGroup) activity.findViewById(R.id.customAccount)).getChildAt(2);
        save.performClick();
        // With both fields empty, saving is refused with an alert.
        assertEquals(context.getString(R.string.insert_username_password), message());
        type(activity, R.id.etUser, "mario.rossi@example.it");
        type(activity, R.id.etPass, "treni2024");
        save.performClick();
        assertEquals(context.getString(R.string.account_saved), ShadowToast.getTextOfLatestToast());
        // Saved with no key, the login is found by searching with type 1 and a null key.
        assertEquals("treni2024", Accounts.search(context, "mario.rossi@example.it", 1, null).password);
        // A screen opened now lists the saved login as well, giving its account spinner three
        // entries.
        assertEquals(3, ((Spinner) open().findViewById(R.id.spAccount)).getCount());
        // with a master password it is saved under it
        prefs.setEncryptionKey(ConfirmDialog.checkValue("segreta"));
        // With a key set, saving asks for the master password in a dialog; ok() answers it, and
        // the new password is then read back with that key.
        type(activity, R.id.etPass, "nuova");
        save.performClick();
        ok(ShadowDialog.getLatestDialog(), "segreta");
        assertEquals("nuova", Accounts.search(context, "mario.rossi@example.it", 1, "segreta").password);
    }
}
