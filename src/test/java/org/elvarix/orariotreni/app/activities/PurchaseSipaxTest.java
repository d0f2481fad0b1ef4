/*
 * Tests PurchaseSipax, which loads the site's price page for the solution into its web view and
 * reads it back through the "orariotreni" bridge. From that page it builds its own form of trains,
 * fares and price, then drives the page with scripts as the user fills the form. The tests fetch
 * the page's HTML from the local server with WebClient and hand it to the bridge's onPage,
 * followed by idle(). Once delivery and buyer data are sent, the site's summary becomes one button
 * per payment way. A saved card picked from a button's list is filled in on the gateway's own
 * host.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.elvarix.orariotreni.app.views.ContextMenuPopup;
import org.elvarix.orariotreni.model.Timetable.Provider;
import org.elvarix.orariotreni.net.FormBuilder;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.treni_lite.R;
import org.junit.Test;

public class PurchaseSipaxTest extends PurchaseScreenTest {
    /**
     * Base address of the price page; searches add their query to it, and the summary is posted to
     * it.
     */
    private static final String PRICES = "https://orario.trenitalia.com/b2c/nppPriceTravelSolutions.do";

    @Test
    public void aSipaxSolutionOfTheFormsSearchOpensTheSitesFaresOfItsTrain() throws Exception {
        // buyFromForm runs the timetable search and presses Buy on the FR 9513 row, so the screen
        // gets the intent the results give rather than one built by hand.
        PurchaseSipax activity = buyFromForm(PurchaseSipax.class, Provider.SIPAX, "Milano Centrale", "Roma Termini", 6, "FR 9513");
        ShadowSiteWebView web = web(activity);
        ((WebAppBridge) web.getJavascriptInterface("orariotreni")).onPage(new WebClient().get(web.getLastLoadedUrl()).getBody());
        idle();
        ViewGroup trains = activity.findViewById(R.id.llTrains);
        assertEquals("FR 9513 07:05", ((TextView) trains.getChildAt(0).findViewById(R.id.tvName)).getText() + " "
                + ((TextView) trains.getChildAt(0).findViewById(R.id.tvDepTime)).getText());
        // The price is shown with a comma decimal and the euro sign appended.
        assertEquals("61,81 €", ((TextView) activity.findViewById(R.id.tvPrice)).getText().toString());
    }

    @Test
    public void thePricePageBecomesTheFormWhoseChoicesGoIntoThePageAndTheSummaryPaysWithTheCardPicked() throws Exception {
        saveVisa(null);
        PurchaseSipax activity = open(PurchaseSipax.class, solution(Provider.SIPAX, "FR 9513", "Milano Centrale", "Roma Termini", 7, 5), "Milano Centrale", "Roma Termini");
        ShadowSiteWebView web = web(activity);
        // The expected query has the day and month in two digits, and the hour 7 with minutes 00
        // although the train leaves at 7:05. The return stations are the two swapped.
        String prices = PRICES + "?stazin=Milano+Centrale&stazout=Roma+Termini&datag=" + DAY.toString("dd") + "&datam=" + DAY.toString("MM")
                + "&dataa=" + DAY.getYear() + "&timsh=7&timsm=00&stazin_r=Roma+Termini&stazout_r=Milano+Centrale&nreq=20&sort=0&economy=0&lang=it";
        // The web view is given the address WebClient.rewriteUrl makes, while pageLoaded takes the
        // plain one.
        assertEquals(WebClient.rewriteUrl(prices), web.getLastLoadedUrl());
        web.pageLoaded(prices);
        // Loading the price page runs readPage(), which leads to the onPage call the test makes
        // next.
        assertTrue(web.ran("readPage();"));
        // the page reader gets the page the site gives
        WebAppBridge reader = (WebAppBridge) web.getJavascriptInterface("orariotreni");
        reader.onPage(new WebClient().get(prices).getBody());
        idle();
        ViewGroup trains = activity.findViewById(R.id.llTrains);
        assertEquals("FR 9513 07:05", ((TextView) trains.getChildAt(0).findViewById(R.id.tvName)).getText() + " "
                + ((TextView) trains.getChildAt(0).findViewById(R.id.tvDepTime)).getText());
        // The page read back offers three fares.
        assertEquals(3, ((Spinner) activity.findViewById(R.id.spFare)).getCount());
        select(activity, R.id.spAdulti, 2);
        // Choosing 2 adults sends the counts to the page as setPassengers, the adults first and
        // then a second count of 0.
        assertTrue(web.ran("setPassengers(\"2\", \"0\");"));
        // A price reported by the page replaces the shown price.
        reader.setPrice("119,80");
        idle();
        assertEquals("119,80 €", ((TextView) activity.findViewById(R.id.tvPrice)).getText().toString());

        activity.findViewById(R.id.btNext).performClick();
        // Next without a delivery choice is refused with set_delivery before any makeSubmit is
        // loaded.
        assertEquals(context.getString(R.string.set_delivery), message());
        assertFalse(web.getLastLoadedUrl().contains("makeSubmit"));
        type(activity, R.id.etName, "Mario");
        type(activity, R.id.etSurname, "Rossi");
        type(activity, R.id.etBuyerEmail, "mario@example.it");
        ((RadioButton) ((ViewGroup) activity.findViewById(R.id.rgDelivery)).getChildAt(0)).setChecked(true);
        activity.findViewById(R.id.btNext).performClick();
        // Name and surname go to setPersonalInfo and the e-mail to setBuyerInfo, with empty
        // strings for fields left blank. The first delivery radio sends 'TKL', then
        // makeSubmit('1') is loaded.
        assertTrue(web.ran("setPersonalInfo('Mario', 'Rossi', '')"));
        assertTrue(web.ran("setBuyerInfo('', '', 'mario@example.it')"));
        assertTrue(web.ran("changeDelivery('TKL')"));
        assertEquals("javascript:makeSubmit('1');", web.getLastLoadedUrl());

        // the summary the site answers: a button for each way of paying the delivery allows
        FormBuilder form = new FormBuilder();
        // Name and value pairs for the summary post, read two at a time below, so the array must
        // keep an even length.
        String[] fields = {"stazin", "Milano Centrale", "stazout", "Roma Termini", "datag", DAY.toString("dd"), "datam", DAY.toString("MM"),
                "dataa", DAY.toString("yyyy"), "timsh", "7", "step", "1", "adults", "2", "delivery", "TKL", "name", "Mario", "surname", "Rossi",
                "buyerEmail", "mario@example.it"};
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        reader.onPage(new WebClient().post(PRICES, form).getBody());
        idle();
        ViewGroup buttons = activity.findViewById(R.id.llButtons);
        // The summary gives three payment buttons, the first labelled for the credit card, and
        // hides Next.
        assertEquals(3, buttons.getChildCount());
        assertEquals("Carta di Credito", ((TextView) buttons.getChildAt(0).findViewById(R.id.btPurchase)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btNext).getVisibility());
        // A button runs checkDuplicate with its own index, 1 for the second, and shows the web
        // view.
        buttons.getChildAt(1).findViewById(R.id.btPurchase).performClick();
        assertEquals("javascript:checkDuplicate(1);", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vWeb).getVisibility());
        // the saved card picked from the card button's list pays, and fills the gateway's form
        View expand = buttons.getChildAt(0).findViewById(R.id.btExpand);
        assertEquals(View.VISIBLE, expand.getVisibility());
        // The popup is built on the card button's expand control and carries its tag. Action 0 on
        // it pays through the card button, loading checkDuplicate(0).
        ContextMenuPopup cards = new ContextMenuPopup(activity, new MenuBuilder(activity), expand);
        cards.setTag(expand.getTag());
        activity.detailsListener.onMenuAction(cards, 0);
        assertEquals("javascript:checkDuplicate(0);", web.getLastLoadedUrl());
        // only the gateway's own host gets the card, not a page that names it
        web.pageLoaded(PRICES + "?gateway=pagamenti.europsl.eu");
        assertFalse(web.ran("setCreditCardNew('4111111111111111', '9', '28', 'Mario', 'Rossi');"));
        web.pageLoaded("https://pagamenti.europsl.eu/pay");
        // The card goes in with month 9 unpadded, a two-digit year and the two names as separate
        // arguments.
        assertTrue(web.ran("setCreditCardNew('4111111111111111', '9', '28', 'Mario', 'Rossi');"));
    }

    @Test
    public void withoutTheServerAddressThePricePageIsAskedOverHttps() {
        // With no server address set, the screen loads the plain price page with its query, not a
        // rewritten one.
        prefs.setServerAddress(null);
        PurchaseSipax activity = open(PurchaseSipax.class, solution(Provider.SIPAX, "FR 9513", "Milano Centrale", "Roma Termini", 7, 5), "Milano Centrale", "Roma Termini");
        assertTrue(web(activity).getLastLoadedUrl().startsWith(PRICES + "?stazin=Milano+Centrale"));
    }
}
