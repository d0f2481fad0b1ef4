/*
 * Runs the booking client made by Analytics.createItaloApi against a LocalServer. The server's
 * address is written into AppPreferences before each test, and the server is stopped after it. The
 * test walks the calls in the order they depend on each other: login gives the customer id and a
 * signature, findBooking and getBooking need that signature, and getPDFTicket needs the signature
 * returned by getBooking rather than the login's. Refused calls surface as RetrofitError carrying
 * the HTTP status of the server's answer.
 */
package app.common.util.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.ntv.big.messages.booking.findbooking.FindBookingRequest;
import it.ntv.big.messages.booking.findbooking.FindBookingResponse;
import it.ntv.big.messages.booking.getbooking.GetBookingRequest;
import it.ntv.big.messages.booking.getbooking.GetBookingResponse;
import it.ntv.big.messages.booking.getbooking.response.Segment;
import it.ntv.big.messages.booking.getpdfticket.GetPDFTicketRequest;
import it.ntv.big.messages.session.login.LoginRequest;
import it.ntv.big.messages.session.login.LoginResponse;
import it.ntv.client.ItaloApi;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.net.WebClient;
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

/** The Italo booking client of Analytics.createItaloApi against the local server's booking services. */
@RunWith(RobolectricTestRunner.class)
public class ItaloClientTest {
    private final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The address is known only after start, so it is saved here, before the test builds the
        // client from preferences.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setServerAddress(server.address());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginBookingsAndPdfWithItalosDates() throws Exception {
        ItaloApi italo = Analytics.createItaloApi();
        try {
            // A wrong password is answered with 401, which the client raises as a RetrofitError
            // instead of returning a login.
            italo.login(new LoginRequest("mario.rossi@example.it", "sbagliata"));
            fail("a wrong password logs in");
        } catch (RetrofitError expected) {
            assertEquals(401, expected.getResponse().getStatus());
        }
        LoginResponse login = italo.login(new LoginRequest("mario.rossi@example.it", "treni2024"));
        assertEquals("C1001", login.customer.customerId);
        // loyaltyPoints is a boxed number, so it is unboxed to compare with 340.
        assertEquals(340, login.customer.loyaltyPoints.longValue());

        // The login's customer id and signature authorise the search, and the server holds exactly
        // one booking for this customer.
        FindBookingResponse found = italo.findBooking(new FindBookingRequest(login.customer.customerId, login.getSignature()));
        assertEquals(1, found.bookings.length);
        assertEquals("XYZ789", found.bookings[0].pnr);
        // "\/Date(ms+0100)\/" (or +0200): 08:15 in Rome, 8 days from today
        Segment segment = found.bookings[0].journeys.get(0).segments.get(0);
        // Comparing in the Rome zone checks that the departure is read as 08:15 local time,
        // whichever of the two offsets applies on that date.
        DateTime rome = segment.getSTD().withZone(DateTimeZone.forID("Europe/Rome"));
        assertEquals(DateTime.now(DateTimeZone.forID("Europe/Rome")).plusDays(8).toLocalDate(), rome.toLocalDate());
        // 8 * 60 + 15 = 495 minutes into the day, which is 08:15.
        assertEquals(8 * 60 + 15, rome.getMinuteOfDay());
        // The parsed time keeps the offset sent by the server, equal to Rome's offset at that
        // instant, instead of being moved to the device zone.
        assertEquals(rome.getZone().getOffset(rome), segment.getSTD().getZone().getOffset(segment.getSTD()));
        // Station codes in a booking resolve through the same stationName table used by the rest
        // of the app.
        assertEquals("Milano Centrale", Analytics.stationName(segment.departureStation));

        GetBookingRequest request = new GetBookingRequest();
        request.PNR = "XYZ789";
        request.firstName = "Luigi";
        request.lastName = "Rossi";
        request.signature = login.getSignature();
        // getBooking checks the passenger name against the booking. A first name that does not
        // match gets 404, as if the booking did not exist.
        try {
            italo.getBooking(request);
            fail("another customer's name opens the booking");
        } catch (RetrofitError expected) {
            assertEquals(404, expected.getResponse().getStatus());
        }
        request.firstName = "Mario";
        GetBookingResponse booking = italo.getBooking(request);
        Segment seated = booking.booking.journeys.get(0).segments.get(0);
        // The seat is coach "3", seat "12". getPassengerNumber is an index into the booking's
        // passengers list.
        assertEquals("3", seated.paxSeats.get(0).getCompartmentDesignator());
        assertEquals("12", seated.paxSeats.get(0).getUnitDesignator());
        assertEquals("Rossi", booking.booking.passengers.get(seated.paxSeats.get(0).getPassengerNumber()).lastName);

        // the login's signature opens no PDF; the booking's does
        try {
            italo.getPDFTicket(new GetPDFTicketRequest(login.getSignature()));
            fail("the login signature gives a PDF");
        } catch (RetrofitError expected) {
            assertEquals(401, expected.getResponse().getStatus());
        }
        String pdfUrl = italo.getPDFTicket(new GetPDFTicketRequest(booking.getSignature())).pdfUrl;
        assertTrue(pdfUrl, pdfUrl.startsWith("https://biglietti.italotreno.it/"));
        File pdf = File.createTempFile("italo", ".pdf");
        assertEquals(200, new WebClient().download(pdfUrl, pdf).getStatusCode());
        // The file is read as ISO-8859-1 so each byte of the binary PDF maps to one char, and the
        // PNR can be searched for as text.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("XYZ789"));
        pdf.delete();
    }
}
