package it.prinolio.client;

import java.util.LinkedHashMap;
import java.util.Map;

import org.elvarix.orariotreni.net.TimetableClient;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.orariotreni.net.model.GsonConverter;

import retrofit.RestAdapter;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * A session with Trenitalia's customer services: the PrinoLioApi client on the mobile site's API
 * (through the server address setting), sending with every request the session cookies that
 * storeCookies kept from the login answer or setCookies brought back from an earlier session.
 * Dates of its JSON are ISO 8601 text.
 */
public class PrinoLioSession {

    private static final String ENDPOINT = "https://www.prinolio.it/msite/api";

    /** cookie name -> value */
    private final Map<String, String> cookies = new LinkedHashMap<>();
    private final PrinoLioApi api;

    public PrinoLioSession() {
        api = new RestAdapter.Builder()
                .setEndpoint(WebClient.rewriteUrl(ENDPOINT))
                .setConverter(new GsonConverter(TimetableClient.GSON))
                .setRequestInterceptor(request -> {
                    String header = getCookies();
                    if (!header.isEmpty()) {
                        request.addHeader("Cookie", header);
                    }
                })
                .build()
                .create(PrinoLioApi.class);
    }

    /** The client; its calls are synchronous and throw RetrofitError when they fail. */
    public PrinoLioApi getApi() {
        return api;
    }

    /** Keeps the cookies the answer sets (a cookie set again replaces the kept one). */
    public synchronized void storeCookies(Response response) {
        for (Header header : response.getHeaders()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getName()) && header.getValue() != null) {
                String cookie = header.getValue().split(";", 2)[0];
                int eq = cookie.indexOf('=');
                if (eq > 0) {
                    cookies.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim());
                }
            }
        }
    }

    /** The kept cookies as one Cookie header ("a=1; b=2"), empty when none. */
    public synchronized String getCookies() {
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        return header.toString();
    }

    /** Replaces the kept cookies by those of a Cookie header that getCookies gave. */
    public synchronized void setCookies(String header) {
        cookies.clear();
        for (String cookie : header.split(";")) {
            int eq = cookie.indexOf('=');
            if (eq > 0) {
                cookies.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim());
            }
        }
    }
}
