/*
 * Opens the change-reservation screen with the extras a ticket sends and checks which page its web
 * view is given. setUp switches to pro and saves an account, keeping its id for open. open builds
 * the activity and returns the shadow of its web view, which records loaded URLs and any login
 * form posted. With a code, the journey page opens directly. With only a web id and an account,
 * the screen posts the login form and opens the journey after the login page loads. Without an
 * account it goes to the login page, or to the ticket-change page when nothing is given.
 */
package org.elvarix.orariotreni.app.pro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.elvarix.orariotreni.app.activities.ShadowSiteWebView;
import org.elvarix.orariotreni.app.db.Accounts;
import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.treni_lite.R;
import org.elvarix.orariotreni.app.ScreenTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The change reservation screen, opened by a ticket's browser action (TicketFragment.openReservation) with its extras. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSiteWebView.class)
public class ReservationActivityTest extends ScreenTest {
    /**
     * Expected loads are built from this base and passed through WebClient.rewriteUrl, while the
     * posted login URL is compared unchanged.
     */
    private static final String MSITE = "https://www.prinolio.it/msite/";
    private long accountId;

    @Before
    public void setUp() throws Exception {
        pro();
        Account account = new Account();
        account.type = Account.TYPE_TRENITALIA;
        account.username = "mario.rossi@example.it";
        account.password = "treni2024";
        account.email = "mario@example.it";
        Accounts.saveAccount(context, account, null);
        // The id is looked up by username after saving, since it is assigned on save.
        accountId = Accounts.search(context, account.username, 0, null).id;
    }

    private ShadowSiteWebView open(long account, String pnr, String webid, String email) {
        // The null password is cast to String so that putExtra resolves to the String overload;
        // the saved account's password is then what gets posted.
        Intent intent = new Intent(context, ReservationActivity.class).putExtra("account", account).putExtra("password", (String) null)
                .putExtra("pnr", pnr).putExtra("webid", webid).putExtra("email", email);
        ReservationActivity activity = Robolectric.buildActivity(ReservationActivity.class, intent).setup().get();
        return ShadowSiteWebView.of((WebView) activity.findViewById(R.id.webview));
    }

    @Test
    public void theTicketOpensItsPageOnTheSiteLoggedInWithTheAccountWhenItHasOnlyItsWebId() throws Exception {
        // the code and the e-mail (of the account when the ticket has none) open the journey
        assertEquals(WebClient.rewriteUrl(MSITE + "#dettaglioViaggio?pnr=ABC123&email=mario@example.it"),
                open(accountId, "ABC123", "5001", "").getLastLoadedUrl());
        ShadowSiteWebView web = open(accountId, null, "5001", null);
        assertEquals(MSITE + "api/users/login", web.postedUrl);
        assertEquals("mario.rossi@example.it treni2024", web.field("j_username") + " " + web.field("j_password"));
        // sendPost performs the recorded form post, and the login must answer 200.
        assertEquals(200, web.sendPost().getStatusCode());
        // The journey page is loaded only after the posted login page reports loaded.
        web.pageLoaded(web.postedUrl);
        assertEquals(WebClient.rewriteUrl(MSITE + "#dettaglioViaggio/5001"), web.getLastLoadedUrl());
        // a ticket PDF the page offers opens in a viewer
        web.getDownloadListener().onDownloadStart("https://www.prinolio.it/ticket.pdf", "", "", "application/pdf", 0);
        // The PDF viewer is started from the application context, so it is read from the
        // application's shadow.
        Intent viewer = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(Uri.parse("https://www.prinolio.it/ticket.pdf"), viewer.getData());

        ShadowSiteWebView noAccount = open(0, null, "5001", null);
        // With account 0 no login is posted, and a web id alone leads to the login page.
        assertNull(noAccount.postedUrl);
        assertEquals(WebClient.rewriteUrl(MSITE + "#login"), noAccount.getLastLoadedUrl());
        assertEquals(WebClient.rewriteUrl(MSITE + "#modificaBiglietto"), open(0, null, null, null).getLastLoadedUrl());
    }
}
