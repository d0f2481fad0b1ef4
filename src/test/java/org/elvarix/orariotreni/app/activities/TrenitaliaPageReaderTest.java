/*
 * Fetches the price page from the local server with WebClient and checks that FaresData and
 * SummaryData each accept only their own step. A GET, or a card fare posted with no card number,
 * yields the fares step: trips, fare choices, passengers, classes, delivery options and price. A
 * complete POST with step 1 yields the summary, with its lines and payment options. setUp starts
 * the server and stores its address in AppPreferences before any request, and tearDown stops it.
 * search builds the form all three tests share. The last test works out the price as the page's
 * script does and expects that amount as the summary's total.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import com.google.gson.JsonParser;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.orariotreni.net.FormBuilder;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.orariotreni.server.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Sipax screen's page reader (FaresData, SummaryData) on the Trenitalia pages of the local server. */
@RunWith(RobolectricTestRunner.class)
public class TrenitaliaPageReaderTest {
    /**
     * The GET requests send the form as a query string on this address, and the POST requests send
     * it as a body.
     */
    private static final String PRICES = "http://orario.trenitalia.com/b2c/nppPriceTravelSolutions.do";
    private final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The address is stored per test, after start, so each test's requests are made with this
        // server's address in the preferences.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setServerAddress(server.address());
    }

    @After
    public void tearDown() {
        // Stopping after each test lets the next test start its own server.
        server.stop();
    }

    /**
     * Fields and choices are name/value pairs at even and odd indices. The defaults are added
     * first and the choices after them, so a choice that names a default field, such as stazin in
     * the third test, is added after that default.
     */
    private static FormBuilder search(String... choices) {
        FormBuilder form = new FormBuilder();
        String[] fields = {"stazin", "Milano Centrale", "stazout", "Roma Termini", "datag", "20", "datam", "12", "dataa", "2026",
                "timsh", "7", "timsm", "00", "economy", "0"};
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        // An odd number of choices makes choices[i + 1] run past the end and throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < choices.length; i += 2) {
            form.add(choices[i], choices[i + 1]);
        }
        return form;
    }

    @Test
    public void thePricePageBecomesTheFaresStep() {
        // With no step field, the page read here must parse as fares, and SummaryData.parse gives
        // null for it.
        String page = new WebClient().get(PRICES + "?" + search().build()).getBody();
        FaresData fares = FaresData.parse(Jsoup.parse(page));
        assertNull(SummaryData.parse(Jsoup.parse(page)));
        assertEquals(1, fares.trips.size());
        Trip trip = fares.trips.get(0);
        assertEquals("FR 9513", trip.train.name);
        assertEquals("Milano Centrale", trip.from);
        assertEquals("Roma Termini", trip.to);
        // Both times are formatted as HH:mm and joined with a space, so one assert checks
        // departure and arrival together.
        assertEquals("07:05 10:35", trip.departureTime.toString("HH:mm") + " " + trip.arrivalTime.toString("HH:mm"));
        assertEquals(20, trip.departureTime.getDayOfMonth());
        // The expected text relies on each fare's toString giving its label.
        assertEquals("[Base, Economy, CartaFRECCIA]", fares.fares.toString());
        assertTrue(fares.fares.get(0).selected);
        // The default form sends no adults field, and the page still marks the second adult option
        // as selected.
        assertTrue(fares.adults.get(1).selected);
        assertEquals("2", fares.classes.get(0).value);
        assertEquals("TKL", fares.deliveryOptions.get(0).code);
        // The label keeps its inline HTML markup as the page has it.
        assertEquals("Ticketless: <b>biglietto via e-mail</b>", fares.deliveryOptions.get(0).label);
        assertFalse(fares.price.isEmpty());
        // only a fare that asks for a card has its number on the page
        assertNull(fares.cardNumber);
        // A card fare posted with step 1 but no card number stays on the fares step, now with an
        // empty card field instead of none.
        String cardFare = new WebClient().post(PRICES, search("step", "1", "fare", "CARTAFRECCIA", "delivery", "TKL")).getBody();
        assertEquals("", FaresData.parse(Jsoup.parse(cardFare)).cardNumber);
    }

    @Test
    public void theSummaryPageGivesTheWaysOfPaymentOfTheDelivery() {
        String page = new WebClient().post(PRICES, search("step", "1", "fare", "BASE", "adults", "2", "boys", "1", "service", "2",
                "delivery", "SELF", "name", "Mario", "surname", "Rossi", "buyerEmail", "mario@example.it")).getBody();
        // A complete step 1 POST gives the summary page, which FaresData rejects with null.
        assertNull(FaresData.parse(Jsoup.parse(page)));
        SummaryData summary = SummaryData.parse(Jsoup.parse(page));
        assertTrue(summary.lines.get(0).contains("FR 9513"));
        // The expected options are a boolean per index. Arrays.equals also requires paymentOptions
        // to have the same length of 10.
        boolean[] ways = new boolean[10];
        for (int way : new int[]{0, 1, 3, 5, 7}) {
            ways[way] = true;
        }
        assertTrue(Arrays.equals(ways, summary.paymentOptions));
    }

    @Test
    public void theFaresPriceThePageWorksOutIsTheSummarysTotal() {
        // Roma Termini - Napoli Centrale on FR 9513 and back, Economy 1a classe, 2 adults and a child
        String[] trip = {"stazin", "Roma Termini", "stazout", "Napoli Centrale", "timsh", "10", "stazin_r", "Napoli Centrale",
                "stazout_r", "Roma Termini", "datag_r", "20", "datam_r", "12", "dataa_r", "2026", "timsh_r", "13",
                "fare", "ECONOMY", "service", "1", "adults", "2", "boys", "1", "delivery", "TKL", "name", "Mario", "surname", "Rossi",
                "buyerEmail", "mario@example.it"};
        // The price form carries the unit prices as JSON and the child factor as data attributes.
        // selectFirst gives null when no form named priceForm is on the page.
        Element form = Jsoup.parse(new WebClient().get(PRICES + "?" + search(trip).build()).getBody()).selectFirst("form[name=priceForm]");
        // the page's refreshPrice: the fare's unit price times the passengers, to the cent as toFixed(2) gives it
        double price = JsonParser.parseString(form.attr("data-prices")).getAsJsonObject().get("ECONOMY-1").getAsDouble()
                * (2 + 1 * Double.parseDouble(form.attr("data-boys")));
        // The price is the unit price under the fare-class key, ECONOMY-1, times 2 adults plus 1
        // child times data-boys. new BigDecimal(double) keeps the exact binary value, HALF_UP
        // rounds it to two places, and the comma matches the page. For example, a product of 123.5
        // is shown as "123,50".
        String shown = new BigDecimal(price).setScale(2, RoundingMode.HALF_UP).toString().replace('.', ',');
        // The booking repeats the same choices so the summary prices the same trip, and step 1 is
        // added last to ask for the summary.
        FormBuilder booking = search(trip);
        booking.add("step", "1");
        String summary = new WebClient().post(PRICES, booking).getBody();
        // The expected amount is the failure message, so a mismatch prints what was looked for.
        assertTrue(shown, summary.contains("Totale: <b>€ " + shown + "</b>"));
    }
}
