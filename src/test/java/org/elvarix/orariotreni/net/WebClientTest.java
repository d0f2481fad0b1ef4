/*
 * Tests WebClient and FormBuilder. When the server address preference is set, rewriteUrl sends
 * http and https URLs to that server with the original host as the first path segment, and
 * originalUrl turns such a URL back. LocalServer serves the store's login page, order pages and
 * ticket PDFs, so the tests follow a login through its redirect, move the session cookies between
 * clients, download files and see failed requests return null. The address is set in setUp before
 * any client call.
 */
package org.elvarix.orariotreni.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.server.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WebClient against the Trenord store of the local server, reached through the server address setting. */
@RunWith(RobolectricTestRunner.class)
public class WebClientTest {
    /**
     * The return path is already percent-encoded. getUrl after a GET equals this string, so
     * responses report the original URL, not the rewritten one.
     */
    private static final String LOGIN = "https://store.trenord.it/login?ReturnUrl=%2fcustomer%2forders";
    private final LocalServer server = new LocalServer();
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server.start();
        prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setServerAddress(server.address());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rewriteMovesTheHostIntoThePathOnlyWhenTheSettingIsSet() {
        // A fixed address replaces the one from setUp so the expected strings stay constant; the
        // rewrite tests make no request, so this need not be the running server.
        prefs.setServerAddress("http://127.0.0.1:8080");
        // The scheme is dropped, the host becomes the first path segment, and the path and query
        // follow it.
        assertEquals("http://127.0.0.1:8080/news.example.it/feed?x=1", WebClient.rewriteUrl("https://news.example.it/feed?x=1"));
        assertEquals("http://127.0.0.1:8080/www.prinolio.it/msite/#login", WebClient.rewriteUrl("https://www.prinolio.it/msite/#login"));
        // The user info is dropped and the port stays with the host; a query with no path follows
        // the host directly.
        assertEquals("http://127.0.0.1:8080/host.it:81?q", WebClient.rewriteUrl("http://user@host.it:81?q"));
        // addresses on the server already, and other schemes, stay
        assertEquals("http://127.0.0.1:8080/a.it/x", WebClient.rewriteUrl("http://127.0.0.1:8080/a.it/x"));
        assertEquals("geo:45.4,9.2", WebClient.rewriteUrl("geo:45.4,9.2"));
        // a web view's page on the server, named as the code names it
        assertEquals("https://pagamenti.unicredito.it/pay?a=1", WebClient.originalUrl("http://127.0.0.1:8080/pagamenti.unicredito.it/pay?a=1"));
        // An address that is not on the server comes back unchanged.
        assertEquals("http://other.it/x", WebClient.originalUrl("http://other.it/x"));
        prefs.setServerAddress(null);
        // With the setting null, rewriteUrl returns the URL as given.
        assertEquals("https://news.example.it/feed?x=1", WebClient.rewriteUrl("https://news.example.it/feed?x=1"));
    }

    @Test
    public void formFieldsAreUrlEncodedInOrder() {
        // Fields are form-encoded as UTF-8 and joined with & in the order added. A space becomes
        // "+", "$" becomes %24, "@" becomes %40 and "à" becomes its two bytes %C3%A0. A null value
        // leaves an empty value after "=".
        FormBuilder form = new FormBuilder();
        form.add("SSO$User ID", "mario rossi@example.it");
        form.add("città", "a&b=c/è");
        form.add("empty", null);
        assertEquals("SSO%24User+ID=mario+rossi%40example.it&citt%C3%A0=a%26b%3Dc%2F%C3%A8&empty=", form.build());
    }

    @Test
    public void loginKeepsTheSessionCookieAcrossTheRedirectAndClients() throws Exception {
        WebClient client = new WebClient();
        WebResponse page = client.get(LOGIN);
        assertEquals(200, page.getStatusCode());
        assertEquals(LOGIN, page.getUrl());

        FormBuilder wrong = new FormBuilder();
        wrong.add("UserName", "mario.rossi@example.it");
        wrong.add("Password", "sbagliata");
        // A wrong password lands back on the login page and sets no cookie, so getCookies gives
        // the empty string.
        WebResponse refused = client.post(page.getUrl(), wrong);
        assertTrue(refused.getUrl().contains("/login"));
        assertEquals("", client.getCookies());

        FormBuilder form = new FormBuilder();
        form.add("UserName", "mario.rossi@example.it");
        form.add("Password", "treni2024");
        // A correct login follows the redirect to the ReturnUrl path, and the final URL is the
        // orders page.
        WebResponse orders = client.post(page.getUrl(), form);
        assertEquals(200, orders.getStatusCode());
        assertEquals("https://store.trenord.it/customer/orders", orders.getUrl());
        assertTrue(orders.getBody().contains("href=\"/customer/orders/T1001\""));

        // the cookies alone carry the session to another client
        WebClient again = new WebClient();
        // The string from getCookies is accepted by setCookies, so the session passes from one
        // client to another by value.
        again.setCookies(client.getCookies());
        WebResponse order = again.get("https://store.trenord.it/customer/orders/T1001");
        assertTrue(order.getBody().contains("[Milano Cadorna - Como Lago]"));
        // without them the store sends the client to its login page
        assertTrue(new WebClient().get("https://store.trenord.it/customer/orders/T1001").getUrl()
                .startsWith("https://store.trenord.it/login?ReturnUrl="));
    }

    @Test
    public void downloadWritesOnlySuccessfulAnswersAndFailuresGiveNull() throws Exception {
        WebClient client = new WebClient();
        FormBuilder form = new FormBuilder();
        form.add("UserName", "mario.rossi@example.it");
        form.add("Password", "treni2024");
        client.post(LOGIN, form);

        // createTempFile makes the file already; a successful download writes the body into it.
        File pdf = File.createTempFile("ticket", ".pdf");
        WebResponse ok = client.download("https://store.trenord.it/customer/pdf/T1001-0", pdf);
        assertEquals(200, ok.getStatusCode());
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF-1.4"));

        File missing = new File(pdf.getParentFile(), pdf.getName() + ".missing");
        // A 404 download does not create the target file.
        assertEquals(404, client.download("https://store.trenord.it/customer/pdf/T9999-0", missing).getStatusCode());
        assertFalse(missing.exists());
        // An unknown host still gives a response with status 404 rather than null.
        assertEquals(404, client.get("https://unknown.example.it/").getStatusCode());

        // nothing listens at the address any more: the request fails (NetworkException inside)
        server.stop();
        // A short timeout keeps the two failing requests below from waiting long.
        client.setTimeout(2);
        // With nothing listening, both get and download return null instead of throwing.
        assertNull(client.get(LOGIN));
        assertNull(client.download("https://store.trenord.it/customer/pdf/T1001-0", pdf));
        pdf.delete();
    }
}
