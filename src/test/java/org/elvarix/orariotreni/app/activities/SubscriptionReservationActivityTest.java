/*
 * Checks the reservation web screen's parts directly, through the shadow web view that the
 * inherited web helper returns. Page start shows the page address in the URL bar and the progress
 * item. Page finish hides the progress. A message passed to the page's JavaScript interface is
 * shown to the user.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.robolectric.Robolectric;

/** No code starts this screen and it names no page (the change reservation screen is the one in use); its web view's parts are joined. */
public class SubscriptionReservationActivityTest extends PurchaseScreenTest {

    @Test
    public void aPageLoadingShowsItsAddressAndTheProgressAndTheSitesMessageShows() {
        SubscriptionReservationActivity activity = Robolectric.buildActivity(SubscriptionReservationActivity.class).setup().get();
        ShadowSiteWebView web = web(activity);
        String page = "https://www.prinolio.it/msite/#abbonamenti";
        // The web view client gets the rewritten address, yet the URL bar shows the page as the
        // code names it.
        web.getWebViewClient().onPageStarted(web.view, WebClient.rewriteUrl(page), null);
        idle();
        assertEquals(page, ((TextView) activity.findViewById(R.id.tvUrl)).getText().toString());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.progress).isVisible());
        web.getWebViewClient().onPageFinished(web.view, WebClient.rewriteUrl(page));
        idle();
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.progress).isVisible());
        ((OrariotreniJsInterface) web.getJavascriptInterface("orariotreni")).showMessage("Abbonamento non trovato");
        idle();
        assertEquals("Abbonamento non trovato", message());
    }
}
