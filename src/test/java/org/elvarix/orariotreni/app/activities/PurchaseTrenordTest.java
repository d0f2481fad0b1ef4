/*
 * Tests PurchaseTrenord, which opens the store's login page in its web view with a return address
 * for the train's ticket, then fills later pages from saved data. loaded() waits until the web
 * view reaches a login address and turns it back with WebClient.originalUrl, so the asserts
 * compare the site's own address. The first test uses a saved account and card under a master
 * password. The second covers an empty login, a typed login for a train the site does not list,
 * and a stopped server.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.elvarix.orariotreni.app.db.Accounts;
import org.elvarix.orariotreni.app.dialogs.ConfirmDialog;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.model.Timetable.Provider;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PurchaseTrenordTest extends PurchaseScreenTest {

    /**
     * Opens a one-way solution on the given train at 8:15 on DAY: 2345 is a train the site lists,
     * and 2399 one it does not.
     */
    private PurchaseTrenord open(String train) {
        return open(PurchaseTrenord.class, solution(Provider.TRENORD, train, "Milano Cadorna", "Como Lago", 8, 15), "Milano Cadorna", "Como Lago");
    }

    private static String loaded(ShadowSiteWebView web) throws InterruptedException {
        // Polls because the login page is loaded after work that Next starts. The loaded address
        // is rewritten, so originalUrl gives back the site's own one.
        waitUntil(() -> web.getLastLoadedUrl() != null && web.getLastLoadedUrl().contains("/login"));
        return WebClient.originalUrl(web.getLastLoadedUrl());
    }

    @Test
    public void theSavedAccountUnlockedByTheMasterPasswordLogsInOnTheTrainsTicketAndTheSavedDataFillThePhoneAndTheCard() throws Exception {
        AppPreferences.getInstance(context).setEncryptionKey(ConfirmDialog.checkValue("segreta"));
        Account account = new Account();
        account.type = Account.TYPE_TRENORD;
        account.username = "mario.rossi@example.it";
        account.password = "treni2024";
        account.email = "mario@example.it";
        account.phone = "3331234567";
        // The account is encrypted with the key whose check value was set above, so Next must ask
        // for that password before using it.
        Accounts.saveAccount(context, account, "segreta");
        saveVisa("segreta");
        PurchaseTrenord activity = open("2345");
        // Position 1 is the saved account, so the typed-login panel stays hidden.
        select(activity, R.id.spAccount, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.customAccount).getVisibility());
        select(activity, R.id.spPayment, 1);
        activity.findViewById(R.id.btNext).performClick();
        ShadowSiteWebView web = web(activity);
        // A wrong master password leaves the web view hidden and brings the dialog back; the right
        // one lets the login page load.
        ok(ShadowDialog.getLatestDialog(), "sbagliata");
        assertEquals(View.GONE, activity.findViewById(R.id.vWeb).getVisibility());
        ok(ShadowDialog.getLatestDialog(), "segreta");
        String login = loaded(web);
        // The URL-encoded return address names the ticket page for train 2345 on DAY.
        assertEquals("https://store.trenord.it/login?ReturnUrl=%2FPrintAtHome%3Ftreno%3D2345-" + DAY.toString("yyyyMMdd") + "-0-2", login);
        web.pageLoaded(login);
        // The login page is filled with the saved credentials while the overlay covers the form.
        assertTrue(web.ran("login('mario.rossi@example.it','treni2024')"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay).getVisibility());
        // the site's message (a refused login) shows once
        ((TrenordJsInterface) web.getJavascriptInterface("orariotreni")).showMessage("Credenziali non valide");
        ((TrenordJsInterface) web.getJavascriptInterface("orariotreni")).showMessage("Credenziali non valide");
        // The same message reported twice gives one alert, so the second message() finds none.
        idle();
        assertEquals("Credenziali non valide", message());
        assertNull(message());

        web.pageLoaded("https://store.trenord.it/PrintAtHome?treno=2345");
        // The ticket page gets the saved account's phone.
        assertTrue(web.ran("setPhone('3331234567');"));
        web.pageLoaded("https://pagamenti.unicredito.it/checkout?importo=2.10");
        // The gateway gets the card with the account's e-mail as a last argument.
        assertTrue(web.ran("setCreditCard('VISA', '4111111111111111', 9, '28', 'Mario', 'Rossi', 'mario@example.it');"));
    }

    @Test
    public void anEmptyLoginIsRefusedATrainTheSiteDoesNotListLogsInOnTheSearchAndNoAnswerIsTold() throws Exception {
        PurchaseTrenord activity = open("2399");
        // With no saved account, the typed-login panel shows from the start.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.customAccount).getVisibility());
        activity.findViewById(R.id.btNext).performClick();
        assertEquals(context.getString(R.string.insert_username_password), message());
        // An empty login is refused before the web view is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.vWeb).getVisibility());

        type(activity, R.id.etUser, "mario.rossi@example.it");
        type(activity, R.id.etPass, "treni2024");
        activity.findViewById(R.id.btNext).performClick();
        // For a train the site does not list, the login returns to the purchase page instead of a
        // ticket, and the screen reports error_solution_not_found.
        assertEquals("https://store.trenord.it/login?ReturnUrl=%2Facquisto", loaded(web(activity)));
        assertEquals(context.getString(R.string.error_solution_not_found), message());
        // no answer from the site, twice: it says so
        server.stop();
        activity.findViewById(R.id.btNext).performClick();
        // The failure comes after the click, so the test waits for the alert before reading
        // error_site_unreachable.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context.getString(R.string.error_site_unreachable), message());
    }
}
