package org.elvarix.orariotreni.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to a site of the local server (stand-in for the remote servers, see LocalServer)
 * and its answer: the site's path, query, form fields and cookies; status, headers and body.
 */
public class Exchange {

    private final HttpExchange http;
    private final String path;
    private final Map<String, String> query;
    private Map<String, String> form;

    Exchange(HttpExchange http, String path) {
        this.http = http;
        this.path = path;
        this.query = parse(http.getRequestURI().getRawQuery());
    }

    public String method() {
        return http.getRequestMethod();
    }

    /** The path on the site, without the host segment: "/login". */
    public String path() {
        return path;
    }

    public String query(String name) {
        return query.get(name);
    }

    /** A field of the url-encoded form the request posted, or null. */
    public String form(String name) throws IOException {
        if (form == null) {
            form = parse(body());
        }
        return form.get(name);
    }

    /** The request's body as text (read once). */
    public String body() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = http.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A request header, or null. */
    public String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    public String cookie(String name) {
        String header = http.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String cookie : header.split(";")) {
                int eq = cookie.indexOf('=');
                if (eq > 0 && cookie.substring(0, eq).trim().equals(name)) {
                    return cookie.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    /**
     * Not HttpOnly: with a default CookieHandler installed (the app installs one), the JVM's
     * HttpURLConnection, which the clients use on this host, hides HttpOnly cookies from the
     * answer's headers, where Android's shows them.
     */
    public void setCookie(String name, String value) {
        http.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/");
    }

    /**
     * 302 to a location on the same site ("/customer/orders") or an absolute address. A location on
     * the site is sent relative to this request ("../customer/orders"), so that it stays on the
     * site whether the request came with the original host (WebClient) or below the server's
     * address with the host as first segment (a web view).
     */
    public void redirect(String location) throws IOException {
        if (location.startsWith("/") && !location.startsWith("//")) {
            StringBuilder up = new StringBuilder("./");
            for (int slash = path.indexOf('/', 1); slash >= 0; slash = path.indexOf('/', slash + 1)) {
                up.append("../");
            }
            location = up + location.substring(1);
        }
        http.getResponseHeaders().set("Location", location);
        send(302, "text/plain; charset=utf-8", new byte[0]);
    }

    public void sendHtml(int status, String html) throws IOException {
        send(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public void send(int status, String contentType, byte[] body) throws IOException {
        http.getResponseHeaders().set("Content-Type", contentType);
        http.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
