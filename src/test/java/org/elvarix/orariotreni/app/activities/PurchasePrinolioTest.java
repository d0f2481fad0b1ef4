/*
 * Exercises PurchasePrinolio, which looks the journey up on the local server and posts it to the
 * ticket page with the passenger counts, plus the credentials when a login is typed. It then
 * follows the site's pages in its web view. open(minute) changes only the departure minute: 7:05
 * is a journey the server has, and 7:06 one it lacks. The tests cover the passenger limit, the
 * login rules and the unregistered-buyer path. They also cover the overlay during submits, filling
 * the payment gateway from a saved card, and saving a typed login under a master password.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.elvarix.orariotreni.app.db.Accounts;
import org.elvarix.orariotreni.app.dialogs.ConfirmDialog;
import org.elvarix.orariotreni.model.Timetable.Provider;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PurchasePrinolioTest extends PurchaseScreenTest {
    /**
     * The ticket page, both as the post's target and as the load that starts the page scripts.
     */
    private static final String TICKET = "https://www.prinolio.it/b2c/createTicket.do";

    private PurchasePrinolio open(int minute) {
        return open(PurchasePrinolio.class, solution(Provider.TRENITALIA, "9513", "Milano Centrale", "Roma Termini", 7, minute), "Milano Centrale", "Roma Termini");
    }

    @Test
    public void nextFindsTheJourneyOpensItsTicketPageForThePassengersAndTheSavedCardFillsTheGateway() throws Exception {
        // The card is stored with no master password, so payment position 1 picks it without a
        // dialog.
        saveVisa(null);
        PurchasePrinolio activity = open(5);
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spAdulti)).getSelectedItemPosition());
        select(activity, R.id.spAdulti, 2);
        select(activity, R.id.spRagazzi, 1);
        select(activity, R.id.spPayment, 1);
        // turning the device keeps the filled form
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        activity.findViewById(R.id.btNext).performClick();
        ShadowSiteWebView web = web(activity);
        // The post follows the journey lookup, so the test waits for it rather than checking right
        // after the click.
        waitUntil(() -> web.postedUrl != null);

        assertEquals(TICKET, web.postedUrl);
        // The body carries the solution id and the chosen 2 adults and 1 child, form-encoded in
        // that order.
        assertEquals("solutionId=9513-" + DAY.toString("yyyyMMdd") + "-1-5&adults=2&children=1", web.postedBody);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vWeb).getVisibility());
        // The server's answer to the post has a surname_2 field.
        assertTrue(web.sendPost().getBody().contains("name=\"surname_2\""));
        // no login: the page goes on as an unregistered buyer
        web.pageLoaded(TICKET);
        assertTrue(web.ran("fixDateInput();listenToPassengerRefresh();"));
        // With no login, the page is told to go on as an unregistered buyer, and Next is disabled
        // while the site leads.
        assertTrue(web.ran("$('#nonSonoRegistrato')[0].click();"));
        assertFalse(activity.findViewById(R.id.btNext).isEnabled());
        // the page sends the passengers: the form is covered until the next page
        ((PurchaseJsBridge) web.getJavascriptInterface("orariotreni")).onSubmit();
        idle();
        // The overlay shows the sending_data text until the next page loads.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay).getVisibility());
        assertEquals(context.getString(R.string.sending_data), ((TextView) activity.findViewById(R.id.tvOverlay)).getText().toString());

        web.pageLoaded("https://pagamenti.unicredito.it/checkout");
        // On the gateway the saved card fills in with month 9 unpadded and the year's last two
        // digits, here 28 from 2028. The overlay is hidden again.
        assertTrue(web.ran("setCreditCard('VISA', '4111111111111111', 9, '28', 'Mario', 'Rossi');"));
        assertEquals(View.GONE, activity.findViewById(R.id.overlay).getVisibility());
    }

    @Test
    public void theFormRefusesTooManyPassengersAndAnEmptyLoginAndATypedLoginGoesWithTheTicketForm() throws Exception {
        PurchasePrinolio activity = open(5);
        // 3 adults and 3 children make 6, above the limit of 5 the alert quotes.
        select(activity, R.id.spAdulti, 3);
        select(activity, R.id.spRagazzi, 3);
        activity.findViewById(R.id.btNext).performClick();
        assertEquals(context.getString(R.string.error_max_passengers) + " (max. 5)", message());
        select(activity, R.id.spRagazzi, 0);
        select(activity, R.id.spAccount, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.customAccount).getVisibility());
        // Next with empty login fields stops with an alert, and nothing reaches the web view.
        activity.findViewById(R.id.btNext).performClick();
        assertEquals(context.getString(R.string.insert_username_password), message());
        ShadowSiteWebView web = web(activity);
        assertNull(web.postedUrl);

        type(activity, R.id.etUser, "mario.rossi@example.it");
        type(activity, R.id.etPass, "treni2024");
        activity.findViewById(R.id.btNext).performClick();
        waitUntil(() -> web.postedUrl != null);
        // The typed user goes with the ticket form as j_username.
        assertEquals("mario.rossi@example.it", web.field("j_username"));
        assertTrue(web.sendPost().getBody().contains("Mario Rossi"));
        web.pageLoaded(TICKET);
        // Logged in, the unregistered-buyer click is not run.
        assertFalse(web.ran("$('#nonSonoRegistrato')[0].click();"));
        // with a master password the typed login is saved under it
        prefs.setEncryptionKey(ConfirmDialog.checkValue("segreta"));
        // Calling saveAccountClick(null) directly asks for the master password and stores the
        // typed login under it. The login is found by searching with type 0.
        activity.saveAccountClick(null);
        ok(ShadowDialog.getLatestDialog(), "segreta");
        assertEquals("treni2024", Accounts.search(context, "mario.rossi@example.it", 0, "segreta").password);
    }

    @Test
    public void aJourneyTheSiteDoesNotSellOrNoAnswerIsToldAndNextWorksAgain() throws Exception {
        // At 7:06 the local server has no journey, so Next reports error_solution_not_found and is
        // enabled again.
        PurchasePrinolio activity = open(6);
        activity.findViewById(R.id.btNext).performClick();
        waitUntil(() -> activity.findViewById(R.id.btNext).isEnabled());
        assertEquals(context.getString(R.string.error_solution_not_found), message());
        // With the server stopped, the lookup fails as unreachable. In neither failure does
        // anything reach the web view.
        server.stop();
        activity.findViewById(R.id.btNext).performClick();
        waitUntil(() -> activity.findViewById(R.id.btNext).isEnabled());
        assertEquals(context.getString(R.string.error_site_unreachable), message());
        assertNull(web(activity).postedUrl);
    }
}
