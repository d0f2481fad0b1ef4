/*
 * Runs the PurchaseFSE screen against the local test server through the PurchaseScreenTest
 * helpers, with a shadow web view that records the form it posts and the scripts it runs. The
 * screen posts the login to the site with a redirect to the journey search. When the payment
 * gateway page loads, it fills in the saved card through JavaScript. The tests cover a typed
 * login, a saved account unlocked by the master password, a trip chosen on the search form, and
 * the toolbar and web navigation.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.elvarix.orariotreni.app.db.Accounts;
import org.elvarix.orariotreni.app.dialogs.ConfirmDialog;
import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.model.Timetable.Provider;
import org.elvarix.orariotreni.net.WebResponse;
import org.elvarix.treni_lite.R;
import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PurchaseFSETest extends PurchaseScreenTest {

    @Test
    public void theTypedLoginSignsInOnTheSiteWhichGoesOnToTheJourneyAndTheSavedCardFillsTheGateway() throws Exception {
        // Stores the card that the gateway step fills in later on.
        saveVisa(null);
        PurchaseFSE activity = open(PurchaseFSE.class, solution(Provider.FSE, "101", "Bari Centrale", "Martina Franca", 6, 30), "Bari Centrale", "Martina Franca");
        // "manual" comes first: the login is typed
        assertEquals(View.VISIBLE, activity.findViewById(R.id.customAccount).getVisibility());
        // With the fields still empty, Next only shows a prompt and posts nothing.
        activity.findViewById(R.id.btNext).performClick();
        assertEquals(context.getString(R.string.insert_username_password), message());
        ShadowSiteWebView web = web(activity);
        assertNull(web.postedUrl);

        type(activity, R.id.etUser, "mario.rossi@example.it");
        type(activity, R.id.etPass, "treni2024");
        select(activity, R.id.spPayment, 1);
        activity.findViewById(R.id.btNext).performClick();
        // The post is not immediate, so the test waits until the shadow web view has recorded it.
        waitUntil(() -> web.postedUrl != null);
        assertEquals("https://biglietteria.fseonline.it/login", web.postedUrl);
        assertEquals("mario.rossi@example.it treni2024", web.field("username") + " " + web.field("password"));
        // The redirect holds the URL-encoded search path: slashes in the date become %2F and the
        // colon of 06:30 becomes %3A; the F is quoted so that Joda prints it literally.
        assertEquals("ricerca?da=Bari+Centrale&a=Martina+Franca&data=" + DAY.toString("dd%2'F'MM%2'F'yyyy") + "&ora=06%3A30", web.field("redirect"));
        // the site takes the form's token and login and shows the journey's train
        WebResponse search = web.sendPost();
        // sendPost replays the recorded form against the test server and returns the page it
        // answers with.
        assertTrue(search.getUrl().startsWith("https://biglietteria.fseonline.it/ricerca?"));
        // The journey's option value starts with the train number and the travel date as yyyyMMdd.
        assertTrue(search.getBody().contains("value=\"101-" + DAY.toString("yyyyMMdd") + "-0-2\""));

        // Loading a gateway page makes the screen run setCreditCard with the saved card's details.
        web.pageLoaded("https://www.ipg-online.com/connect/gateway/processing?chargetotal=3.10");
        assertTrue(web.ran("setCreditCard( '4111111111111111', 9, '2028', 'Mario', 'Rossi');"));
        ((JsBridge) web.getJavascriptInterface("orariotreni")).showMessage("Credenziali non valide");
        idle();
        assertEquals("Credenziali non valide", message());
        // no answer from the site, twice: it says so
        server.stop();
        // With the server stopped, the next attempt gets no answer and the screen reports the site
        // as unreachable.
        activity.findViewById(R.id.btNext).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context.getString(R.string.error_site_unreachable), message());
    }

    @Test
    public void theFirstSavedAccountUnderTheMasterPasswordLogsInWithIt() throws Exception {
        // The check value is derived from the master password, so the later prompt accepts that
        // same password and the account saved under it can be decrypted.
        prefs.setEncryptionKey(ConfirmDialog.checkValue("segreta"));
        Account account = new Account();
        account.type = 3;
        account.username = "mario.rossi@example.it";
        account.password = "treni2024";
        Accounts.saveAccount(context, account, "segreta");
        PurchaseFSE activity = open(PurchaseFSE.class, solution(Provider.FSE, "101", "Bari Centrale", "Martina Franca", 6, 30), "Bari Centrale", "Martina Franca");
        // Position 0 is the manual entry, as the first test shows, so position 1 is the saved
        // account.
        select(activity, R.id.spAccount, 1);
        activity.findViewById(R.id.btNext).performClick();
        // Choosing a saved account asks for the master password before anything is posted.
        ok(ShadowDialog.getLatestDialog(), "segreta");
        ShadowSiteWebView web = web(activity);
        waitUntil(() -> web.postedUrl != null);
        // The posted password is the one decrypted from the saved account.
        assertEquals("treni2024", web.field("password"));
    }

    @Test
    public void anFseSolutionBetweenPickedFseStationsOpensTheShopsFareOfThatTrip() throws Exception {
        // Goes through the search form with two of the operator's stations and picks the R 101
        // solution, instead of building the intent by hand.
        PurchaseFSE activity = buyFromForm(PurchaseFSE.class, Provider.FSE, "Putignano", "Martina Franca", 7, "R 101");
        type(activity, R.id.etUser, "mario.rossi@example.it");
        type(activity, R.id.etPass, "treni2024");
        activity.findViewById(R.id.btNext).performClick();
        ShadowSiteWebView web = web(activity);
        waitUntil(() -> web.postedUrl != null);
        // The date is today's, because the form searched from the current day.
        String trip = "R 101 Putignano 07:20 - Martina Franca 07:52, " + new DateTime().toString("dd/MM/yyyy");
        // The shop's fare line for that trip shows the train, times, date and price.
        assertTrue(web.sendPost().getBody().contains(trip + " <button type=\"submit\">Acquista € 1,71</button>"));
    }

    @Test
    public void theToolbarShowsTheSiteAndOpensTheGuideAndTheSiteAreaGoesBackAndReloads() {
        PurchaseFSE activity = open(PurchaseFSE.class, solution(Provider.FSE, "101", "Bari Centrale", "Martina Franca", 6, 30), "Bari Centrale", "Martina Franca");
        // The browser menu item reveals the site's web area, which the form page keeps hidden.
        shadowOf(activity).clickMenuItem(R.id.browser);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vWeb).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.help);
        // The help item opens the guide at the purchase_fse path.
        assertEquals("purchase_fse", shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
        ShadowSiteWebView web = web(activity);
        // canGoBack is forced to true, so backClick takes the web view back one page.
        web.setCanGoBack(true);
        activity.backClick(null);
        activity.refreshClick(null);
        // The product is 1 only if goBack and reload were each called exactly once.
        assertEquals(1, web.getGoBackInvocations() * web.getReloadInvocations());
    }
}
