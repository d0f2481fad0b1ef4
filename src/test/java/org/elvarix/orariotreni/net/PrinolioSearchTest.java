/*
 * Checks how a search, built from adult and child counts and a solution type, turns a chosen
 * journey into the form that opens its ticket page on the local server's site, and when it gives
 * no form at all. Each test starts the server and stores its address; ticketPage posts a form to
 * the ticket address after WebClient.rewriteUrl, as the web view would, and returns the HTML. The
 * tests check the form text, the passenger fields and login answer in the page, and the null and
 * NetworkException results.
 */
package org.elvarix.orariotreni.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Timetable.SolutionsType;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.orariotreni.server.LocalServer;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Trenitalia purchase against the site of the local server: finding the journey and its ticket page. */
@RunWith(RobolectricTestRunner.class)
public class PrinolioSearchTest {
    /**
     * Midnight two days ahead in Rome; every departure built by solution() falls on that day.
     */
    private static final DateTime DAY = DateTime.now(DateTimeZone.forID("Europe/Rome")).plusDays(2).withTimeAtStartOfDay();
    private final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setServerAddress(server.address());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a one-trip solution with only the train number, stations and departure time set.
     */
    private static Solution solution(String number, String from, String to, int hour, int minute) {
        Trip trip = new Trip();
        trip.train = new Train();
        trip.train.name = number;
        trip.from = from;
        trip.to = to;
        trip.departureTime = DAY.withTime(hour, minute, 0, 0);
        Solution solution = new Solution();
        solution.trips.add(trip);
        return solution;
    }

    /** The page the web view gets for the form. */
    private static String ticketPage(String form) throws Exception {
        // The ticket address goes through WebClient.rewriteUrl before the connection is opened.
        HttpURLConnection connection = (HttpURLConnection) new URL(WebClient.rewriteUrl(PrinolioSearch.TICKET_URL)).openConnection();
        // setDoOutput with a written body makes HttpURLConnection send a POST carrying the form.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theJourneyOpensItsTicketPageForThePassengersAndTheLogin() throws Exception {
        String day = DAY.toString("yyyyMMdd");
        Solution outward = solution("9513", "Milano Centrale", "Roma Termini", 7, 5);
        Solution back = solution("9544", "Roma Termini", "Milano Centrale", 15, 20);
        String form = new PrinolioSearch(2, 1, SolutionsType.HIGHSPEED)
                .ticketForm("Milano Centrale", "Roma Termini", outward, null, null);
        // The solution id joins the train number, the day as yyyyMMdd and two more numbers,
        // followed by adults=2 and children=1.
        assertEquals("solutionId=9513-" + day + "-1-5&adults=2&children=1", form);
        String page = ticketPage(form);
        // unregistered: the login or "not registered", then three passengers, the child with a birth date
        assertTrue(page.contains("id=\"nonSonoRegistrato\""));
        // Three passengers number their fields up to surname_2 and no further, so numbering starts
        // at 0.
        assertTrue(page.contains("name=\"surname_2\""));
        assertFalse(page.contains("name=\"surname_3\""));
        // Splitting gives one more piece than there are matches, so minus one counts the date
        // fields: exactly one, for the child.
        assertEquals(1, page.split("type=\"date\"").length - 1);

        Account account = new Account();
        account.username = "mario.rossi@example.it";
        account.password = "treni2024";
        // Lower-case station names still match; with a return and an account the form adds
        // returnSolutionId after the outward id and the login after the counts.
        form = new PrinolioSearch(1, 0, SolutionsType.ALL).ticketForm("milano centrale", "roma termini", outward, back, account);
        assertTrue(form.startsWith("solutionId=9513-" + day + "-1-5&returnSolutionId=9544-" + day + "-1-4&adults=1&children=0&j_username="));
        page = ticketPage(form);
        // The right password logs in: the page shows the account's name and no not-registered
        // choice.
        assertTrue(page.contains("Mario Rossi"));
        assertFalse(page.contains("nonSonoRegistrato"));

        // A wrong password is still sent, but the page falls back to the not-registered choice.
        account.password = "sbagliata";
        assertTrue(ticketPage(new PrinolioSearch(1, 0, SolutionsType.ALL)
                .ticketForm("Milano Centrale", "Roma Termini", outward, null, account)).contains("nonSonoRegistrato"));
        // without a password the login is not sent
        account.password = "";
        assertFalse(new PrinolioSearch(1, 0, SolutionsType.ALL).ticketForm("Milano Centrale", "Roma Termini", outward, null, account).contains("j_username"));
    }

    @Test
    public void aJourneyTheSiteDoesNotListGivesNoForm() throws Exception {
        Solution regional = solution("2619", "Milano Centrale", "Venezia Santa Lucia", 9, 25);
        // The same regional train is found by a LOCAL search, so a form comes back.
        assertTrue(new PrinolioSearch(1, 0, SolutionsType.LOCAL).ticketForm("Milano Centrale", "Venezia Santa Lucia", regional, null, null) != null);
        // high-speed searches list no regional train; another time or train is another solution
        assertNull(new PrinolioSearch(1, 0, SolutionsType.HIGHSPEED).ticketForm("Milano Centrale", "Venezia Santa Lucia", regional, null, null));
        // A minute off, 09:26 instead of 09:25, is not the same solution and gives null.
        assertNull(new PrinolioSearch(1, 0, SolutionsType.ALL).ticketForm("Milano Centrale", "Venezia Santa Lucia",
                solution("2619", "Milano Centrale", "Venezia Santa Lucia", 9, 26), null, null));
        // Another train number at the same time is not found either.
        assertNull(new PrinolioSearch(1, 0, SolutionsType.ALL).ticketForm("Milano Centrale", "Venezia Santa Lucia",
                solution("9513", "Milano Centrale", "Venezia Santa Lucia", 9, 25), null, null));
        // a return the site does not sell stops the whole purchase
        assertNull(new PrinolioSearch(1, 0, SolutionsType.ALL).ticketForm("Milano Centrale", "Venezia Santa Lucia", regional,
                solution("2619", "Venezia Santa Lucia", "Milano Centrale", 15, 0), null));
    }

    /**
     * The test passes only if ticketForm throws NetworkException once the server is stopped.
     */
    @Test(expected = NetworkException.class)
    public void noAnswerFromTheSiteIsANetworkException() throws Exception {
        server.stop();
        new PrinolioSearch(1, 0, SolutionsType.ALL).ticketForm("Milano Centrale", "Roma Termini",
                solution("9513", "Milano Centrale", "Roma Termini", 7, 5), null, null);
    }
}
