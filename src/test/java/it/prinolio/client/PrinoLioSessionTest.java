/*
 * Runs a PrinoLioSession against the LocalServer started before each test, with the server's
 * address written into AppPreferences. The first test follows a login into a cookie string and
 * checks that a second session given only those cookies can read the profile and page through
 * purchases in a date window. The second test logs in, fetches one sale's detail and its ticket
 * PDF, then walks the PDF's objects with Analytics helpers to cut out one image per passenger
 * whose entitlement appears in a page's text.
 */
package it.prinolio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import app.common.util.helpers.Analytics;
import it.prinolio.model.Passenger;
import it.prinolio.model.Purchase;
import it.prinolio.model.PurchaseDetail;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.server.LocalServer;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.RetrofitError;
import retrofit.client.Response;

/** A Trenitalia session against the local server's customer API, and the codes cut out of its ticket PDF. */
@RunWith(RobolectricTestRunner.class)
public class PrinoLioSessionTest {
    /**
     * A fresh server for each test instance, started in setUp and stopped in tearDown.
     */
    private final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Set before any session is built, so the client's requests go to the local server.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setServerAddress(server.address());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theLoginCookiesOpenTheSessionAlsoInAnotherOne() {
        PrinoLioSession session = new PrinoLioSession();
        try {
            // A wrong password must fail as an HTTP error, not as a network or conversion failure.
            session.getApi().login("mario.rossi@example.it", "sbagliata");
            fail("a wrong password logs in");
        } catch (RetrofitError expected) {
            assertEquals(RetrofitError.Kind.HTTP, expected.getKind());
        }
        try {
            // Before storeCookies the session carries no login, so the profile answers 401.
            session.getApi().profile();
            fail("the profile opens without a session");
        } catch (RetrofitError expected) {
            assertEquals(401, expected.getResponse().getStatus());
        }
        Response login = session.getApi().login("mario.rossi@example.it", "treni2024");
        assertEquals(200, login.getStatus());
        // Keeps the login response's cookies in the session, and the next line expects them to
        // begin with the JSESSIONID cookie.
        session.storeCookies(login);
        assertTrue(session.getCookies().startsWith("JSESSIONID="));
        // A delta of zero makes the points compare exactly.
        assertEquals(1250, session.getApi().profile().points, 0);

        PrinoLioSession again = new PrinoLioSession();
        // A second session that shares only the cookie string shows that the cookies alone carry
        // the login.
        again.setCookies(session.getCookies());
        DateTime today = DateTime.now();
        // The window runs from 31 days back to 120 days ahead, formatted day/month/year for the
        // purchases call.
        String from = today.minusDays(31).toString("dd/MM/yyyy");
        String to = today.plusDays(120).toString("dd/MM/yyyy");
        List<Purchase> purchases = again.getApi().purchases(0, false, from, to, false);
        // latest departure first, five a page: 5000 (closed, in 6 days), 5001, 5002, 5003 (subscription)
        assertEquals(4, purchases.size());
        assertEquals("5000", purchases.get(0).id);
        assertTrue(purchases.get(0).isClosed);
        assertEquals("Milano Centrale (09:25) - Venezia Santa Lucia (12:35)", purchases.get(2).description);
        // This purchase has no origin-destination list, unlike the subscription checked next.
        assertNull(purchases.get(2).odList);
        Purchase subscription = purchases.get(3);
        assertTrue(subscription.subscription);
        assertEquals("Milano Centrale - Brescia", subscription.description);
        DateTimeZone rome = DateTimeZone.forID("Europe/Rome");
        // Both sides are compared as calendar dates in Rome, so the first leg's arrival must fall
        // 19 days from today there, whatever the JVM's zone.
        assertEquals(DateTime.now(rome).plusDays(19).toLocalDate(), subscription.odList.get(0).arrTime.withZone(rome).toLocalDate());
        // With only four purchases, asking from 5 returns nothing.
        assertTrue(again.getApi().purchases(5, false, from, to, false).isEmpty());
        // a window past every journey
        assertTrue(again.getApi().purchases(0, false, today.plusDays(30).toString("dd/MM/yyyy"), to, false).isEmpty());
    }

    @Test
    public void aTicketPdfGivesEachPassengersCode() throws Exception {
        PrinoLioSession session = new PrinoLioSession();
        // Logs in and keeps the cookies in one step, because sales needs the session.
        session.storeCookies(session.getApi().login("mario.rossi@example.it", "treni2024"));
        PurchaseDetail sale = session.getApi().sales("5002");
        List<Passenger> passengers = sale.odList.get(0).legs.get(0).passengers;
        assertEquals(2, passengers.size());
        // The sale reports that a PDF exists, which the download below relies on.
        assertTrue(sale.pdf);

        File pdf = File.createTempFile("ticket", ".pdf");
        // The PDF for the first journey's tsid is copied to a temp file, since the Analytics
        // helpers read a file at byte offsets.
        try (InputStream in = session.getApi().getPDF("5002", "it", sale.odList.get(0).tsid).getBody().in()) {
            Files.copy(in, pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Maps each PDF object's key to a Bundle of its dictionary entries; stream objects also
        // get streamStart and streamEnd offsets.
        Map<String, Bundle> objects = Analytics.parsePdf(pdf);
        Map<Long, String> images = new HashMap<>();
        for (Bundle page : objects.values()) {
            // Only page objects are used, and every other object is skipped.
            if (!"/Page".equals(page.getString("/Type"))) {
                continue;
            }
            // the page's resources by reference, their XObject dictionary written inline
            Bundle resources = objects.get(page.getString("/Resources").replace('R', ' ').trim());
            assertEquals("<<", resources.getString("/XObject"));
            // A reference such as "12 0 R" becomes the key "12 0" once the R is blanked and the
            // ends are trimmed.
            Bundle image = objects.get(resources.getString("/Im2").replace('R', ' ').trim());
            // Im2 is expected to be 408 pixels high, the same height the decoded bitmaps are
            // checked against.
            assertEquals("408", image.getString("/Height"));
            Bundle content = objects.get(page.getString("/Contents").replace('R', ' ').trim());
            // The page's content stream as text, read between the offsets parsePdf recorded.
            String text = Analytics.readStream(pdf, content.getLong("streamStart"), content.getLong("streamEnd"));
            for (Passenger passenger : passengers) {
                // A passenger's entitlement written as a PDF string literal in parentheses marks
                // this page as that passenger's ticket.
                if (text.contains("(" + passenger.entitlement + ")")) {
                    File code = new File(pdf.getParentFile(), passenger.entitlement + ".aztec");
                    // Copies the image's raw stream bytes to a file named after the entitlement.
                    Analytics.extractStream(pdf, code.getPath(), image.getLong("streamStart"), image.getLong("streamEnd"));
                    images.put(passenger.entitlement, code.getPath());
                }
            }
        }
        assertEquals(2, images.size());
        // The two passengers' entitlements must lead to two different files.
        assertFalse(images.get(passengers.get(0).entitlement).equals(images.get(passengers.get(1).entitlement)));
        for (String path : images.values()) {
            // Decoding with BitmapFactory checks that the cut-out bytes form a readable image.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            assertNotNull(path, bitmap);
            assertEquals(408, bitmap.getHeight());
            new File(path).delete();
        }
        pdf.delete();
    }
}
