/*
 * Runs the news client against a local server that each test starts, whose address is stored in
 * the app preferences, and that is stopped afterwards. RSS feeds and Trenord pages are requested
 * at their own addresses and answered by that server, while the traffic, Italo and Twitter lists
 * take no address and come from the stored one. Expected dates are built from today in Rome and,
 * where items carry a time, converted to the device's zone, so they follow the clock instead of
 * being fixed. The last test checks that a missing feed, a stopped server and no stored address
 * all end in NetworkException.
 */
package org.elvarix.orariotreni.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.News;
import org.elvarix.orariotreni.server.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The news lists from the local server's news sites, through the server address setting. */
@RunWith(RobolectricTestRunner.class)
public class NewsClientTest {
    /**
     * Base of the feed addresses; tests append a feed id to load a feed, or an item id to build an
     * expected link.
     */
    private static final String FEED = "http://www.fsnews.it/cms/v/index.jsp?vgnextoid=";
    private static final ZoneId ROME = ZoneId.of("Europe/Rome");

    private final LocalServer server = new LocalServer();
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The client reads the server address from these preferences, so it is set before any
        // load.
        prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setServerAddress(server.address());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Rome's day (from today) at that time, as this device shows it in that pattern. */
    private static String shown(int day, int hour, int minute, String pattern) {
        // E.g. shown(-2, 9, 0, pattern) is two days ago at 09:00 in Rome, moved to the device's
        // zone and then formatted; near midnight that move can change the calendar day shown.
        return DateTimeFormatter.ofPattern(pattern).format(LocalDate.now(ROME).plusDays(day).atTime(hour, minute)
                .atZone(ROME).withZoneSameInstant(ZoneId.systemDefault()));
    }

    /**
     * Rome's day alone, with no zone conversion, for items that carry a plain date.
     */
    private static String romeDay(int day) {
        return LocalDate.now(ROME).plusDays(day).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    @Test
    public void rssFeedsAndTrenordPagesGiveTheirItemsWithLinks() throws Exception {
        List<News> notizie = NewsClient.loadRss(FEED + "645968ae9d50a110VgnVCM10000080a3e90aRCRD");
        assertEquals(1, notizie.size());
        assertEquals("Orario estivo: più collegamenti verso il mare", notizie.get(0).title);
        assertEquals(FEED + "n101", notizie.get(0).url);
        // The RSS item's date is expected in the device's zone, for two days ago at 09:00 Rome
        // time.
        assertEquals(shown(-2, 9, 0, "dd/MM/yyyy"), notizie.get(0).date);
        assertTrue(notizie.get(0).description.startsWith("Dalla prossima settimana"));
        assertEquals(FEED + "n102", NewsClient.loadRss(FEED + "1c5968ae9d50a110VgnVCM10000080a3e90aRCRD").get(0).url);
        // This feed exists but lists no items, so the result is an empty list, not an error.
        assertTrue(NewsClient.loadRss(FEED + "736968ae9d50a110VgnVCM10000080a3e90aRCRD").isEmpty());

        List<News> avvisi = NewsClient.loadPage("http://www.trenord.it/it/media-news/avvisi.aspx");
        assertEquals(1, avvisi.size());
        assertEquals("Modifiche alla circolazione sulla Milano-Saronno-Como", avvisi.get(0).title);
        // the page's relative link is resolved against the page's own address
        assertEquals("http://www.trenord.it/it/media-news/avvisi/n201.aspx", avvisi.get(0).url);
        // Trenord page dates are plain Rome days, with no conversion.
        assertEquals(romeDay(0), avvisi.get(0).date);
        assertEquals("Biglietto weekend: viaggi illimitati in Lombardia",
                NewsClient.loadPage("http://www.trenord.it/it/media-news/promozioni.aspx").get(0).title);
    }

    @Test
    public void trafficItaloAndTwitterListsComeFromTheServerAddress() throws Exception {
        // These lists come from the server address stored in setUp.
        List<News> traffic = NewsClient.loadTrafficNews();
        assertEquals(1, traffic.size());
        assertEquals("Rallentamenti tra Bologna e Firenze", traffic.get(0).title);
        assertEquals("http://www.viaggiatreno.it/news/n401", traffic.get(0).url);
        List<News> italo = NewsClient.loadItaloNews();
        assertEquals(1, italo.size());
        assertEquals("Nuovi collegamenti Milano-Napoli", italo.get(0).title);
        assertEquals(romeDay(-3), italo.get(0).date);

        List<News> tweets = NewsClient.loadTweets("@ItaloTreno");
        assertEquals(2, tweets.size());
        assertEquals("Circolazione regolare su tutta la rete Italo.", tweets.get(0).title);
        // Tweets keep their time as well as their day, newest first: today at 07:15, then
        // yesterday at 18:40.
        assertEquals(shown(0, 7, 15, "dd/MM/yyyy HH:mm"), tweets.get(0).date);
        assertEquals(shown(-1, 18, 40, "dd/MM/yyyy HH:mm"), tweets.get(1).date);
        // An account with no tweets gives an empty list.
        assertTrue(NewsClient.loadTweets("@TRENORD_miCHI").isEmpty());
    }

    @Test
    public void missingFeedStoppedServerAndNoServerAddressFail() throws Exception {
        try {
            // An unknown feed id fails with NetworkException instead of returning an empty list.
            NewsClient.loadRss(FEED + "000000");
            fail("no such feed");
        } catch (NetworkException expected) {
        }
        // With the server stopped the request cannot connect, and that is also a NetworkException.
        server.stop();
        try {
            NewsClient.loadTrafficNews();
            fail("no server answers");
        } catch (NetworkException expected) {
        }
        // With no stored address the client throws NetworkException as well.
        prefs.setServerAddress(null);
        try {
            NewsClient.loadTweets("@ItaloTreno");
            fail("no server address");
        } catch (NetworkException expected) {
        }
    }
}
