/*
 * Starts PurchasePrinolioMsite straight from an intent holding the outward solution and the two
 * station names, then checks its form and the ticket page in its web view. Refusals come first:
 * too many passengers, then an empty login, with nothing posted. A typed login then posts the
 * journey together with the credentials. The page's setup scripts run, but the unregistered-buyer
 * button is left alone.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.elvarix.orariotreni.model.Timetable.Provider;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.robolectric.Robolectric;

/** No code starts this variant of the Trenitalia screen: it gets the extras the results' buy action gives that one. */
public class PurchasePrinolioMsiteTest extends PurchaseScreenTest {

    @Test
    public void aTypedLoginFindsTheJourneyAndOpensItsTicketPageLoggedIn() throws Exception {
        Intent intent = new Intent(context, PurchasePrinolioMsite.class)
                .putExtra("outwardSolution", solution(Provider.TRENITALIA, "9513", "Milano Centrale", "Roma Termini", 7, 5))
                .putExtra("departure", "Milano Centrale").putExtra("arrival", "Roma Termini");
        // setup() takes the activity through its start, and idle() runs what that queued before
        // the form is used.
        PurchasePrinolioMsite activity = Robolectric.buildActivity(PurchasePrinolioMsite.class, intent).setup().get();
        idle();
        // 5 children and the 1 adult make 6, above the limit of 5 the alert quotes; the order of
        // the two selections does not change the sum.
        select(activity, R.id.spRagazzi, 5);
        select(activity, R.id.spAdulti, 1);
        // turning the device keeps the filled form
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        activity.findViewById(R.id.btNext).performClick();
        assertEquals(context.getString(R.string.error_max_passengers) + " (max. 5)", message());
        select(activity, R.id.spRagazzi, 0);
        // Account position 1 with both fields empty is refused, and nothing reaches the web view.
        select(activity, R.id.spAccount, 1);
        activity.findViewById(R.id.btNext).performClick();
        assertEquals(context.getString(R.string.insert_username_password), message());
        ShadowSiteWebView web = web(activity);
        assertNull(web.postedUrl);

        type(activity, R.id.etUser, "mario.rossi@example.it");
        type(activity, R.id.etPass, "treni2024");
        activity.findViewById(R.id.btNext).performClick();
        // Waits for the post, since it does not arrive within the click.
        waitUntil(() -> web.postedUrl != null);
        assertEquals("https://www.prinolio.it/b2c/createTicket.do", web.postedUrl);
        // The solution id joins the train, DAY as yyyyMMdd and a -1-5 ending. The ending is the
        // same as in PurchasePrinolioTest with 2 adults and 1 child, so it does not follow the
        // passengers.
        assertEquals("9513-" + DAY.toString("yyyyMMdd") + "-1-5", web.field("solutionId"));
        assertEquals("1 0 treni2024", web.field("adults") + " " + web.field("children") + " " + web.field("j_password"));
        assertTrue(web.sendPost().getBody().contains("Mario Rossi"));
        web.pageLoaded(web.postedUrl);
        // Logged in, the page gets its setup scripts but not the unregistered-buyer click.
        assertTrue(web.ran("fixDateInput();listenToPassengerRefresh();"));
        assertFalse(web.ran("$('#nonSonoRegistrato')[0].click();"));
        ((MsiteJsBridge) web.getJavascriptInterface("orariotreni")).onSubmit();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay).getVisibility());
    }
}
