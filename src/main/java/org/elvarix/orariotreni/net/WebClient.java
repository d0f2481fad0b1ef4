package org.elvarix.orariotreni.net;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.elvarix.orariotreni.app.App;
import org.elvarix.orariotreni.app.utils.AppPreferences;

/**
 * HTTP client for the operators' web sites (ticket stores, PDFs) over HttpURLConnection. It
 * follows redirects itself, so that the cookies set on the way (a login) are kept in its cookie
 * jar and sent with every later request. Requests go through rewriteUrl, so with the server
 * address setting set they reach that server.
 */
public class WebClient {

    private static final String TAG = "WebClient";
    private static final int MAX_REDIRECTS = 10;

    private final Map<String, String> cookies = new LinkedHashMap<>();
    private int timeout = 20;

    /**
     * Where a request for url goes. With the server address setting set ("http://host:port"),
     * to that server with the original host as the first path segment, path, query and fragment
     * kept: https://news.example.it/feed?x=1 -> http://127.0.0.1:PORT/news.example.it/feed?x=1.
     * Unset (or without an Android context), for an address on that server already, or for one
     * that is no http(s) address, url itself. Every client of the app sends its requests here.
     */
    public static String rewriteUrl(String url) {
        Context context = App.getContext();
        String server = context == null ? null : AppPreferences.getInstance(context).getServerAddress();
        if (url == null || server == null || server.isEmpty()) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int scheme = url.indexOf("://");
        if (url.equals(server) || url.startsWith(server + "/") || scheme < 0) {
            return url;
        }
        String protocol = url.substring(0, scheme).toLowerCase(Locale.ROOT);
        if (!protocol.equals("http") && !protocol.equals("https")) {
            return url;
        }
        int start = scheme + 3;
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String authority = url.substring(start, end);
        // user info ("user:pass@host") is no part of the host
        authority = authority.substring(authority.lastIndexOf('@') + 1);
        return server + "/" + authority + url.substring(end);
    }

    /**
     * The address as the code names it for one that rewriteUrl moved to the server of the server
     * address setting (the first path segment back as the https host), such as the page a web
     * view shows; any other address as it is.
     */
    public static String originalUrl(String url) {
        Context context = App.getContext();
        String server = context == null ? null : AppPreferences.getInstance(context).getServerAddress();
        if (url == null || server == null) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return url.startsWith(server + "/") ? "https://" + url.substring(server.length() + 1) : url;
    }

    /** Connect and read timeout of each request, in seconds. */
    public void setTimeout(int seconds) {
        timeout = seconds;
    }

    /** Returns the answer (any status), or null when the request failed (see NetworkException). */
    public WebResponse get(String url) {
        return send(url, null, null);
    }

    /** Posts the form; returns the answer after redirects, or null when the request failed. */
    public WebResponse post(String url, FormBuilder form) {
        return send(url, form.build(), null);
    }

    /**
     * Writes the body of a successful (2xx) answer to file and returns the answer without body;
     * another status leaves the file untouched. Null when the request failed.
     */
    public WebResponse download(String url, File file) {
        if (file == null) {
            throw new IllegalArgumentException("no file to download " + url + " to");
        }
        return send(url, null, file);
    }

    /** The cookies received so far, as one Cookie header ("a=1; b=2"), empty when none. */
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

    /** Replaces the cookie jar by the cookies of a header that getCookies returned. */
    public synchronized void setCookies(String header) {
        cookies.clear();
        if (header == null) {
            return;
        }
        for (String cookie : header.split(";")) {
            int eq = cookie.indexOf('=');
            if (eq > 0) {
                cookies.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim());
            }
        }
    }

    private WebResponse send(String url, String form, File file) {
        try {
            return execute(url, form, file);
        } catch (NetworkException e) {
            Log.w(TAG, e.getMessage(), e.getCause());
            return null;
        }
    }

    private WebResponse execute(String url, String form, File file) throws NetworkException {
        String current = url;
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(rewriteUrl(current)).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(timeout * 1000);
                connection.setReadTimeout(timeout * 1000);
                String cookieHeader = getCookies();
                if (!cookieHeader.isEmpty()) {
                    connection.setRequestProperty("Cookie", cookieHeader);
                }
                if (form != null) {
                    byte[] bytes = form.getBytes(StandardCharsets.UTF_8);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    connection.setFixedLengthStreamingMode(bytes.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(bytes);
                    }
                }
                int status = connection.getResponseCode();
                storeCookies(connection.getHeaderFields());
                String location = connection.getHeaderField("Location");
                if (status >= 300 && status < 400 && location != null && redirects < MAX_REDIRECTS) {
                    // relative to the address as the code names it, so it is moved again
                    current = new URL(new URL(current), location).toString();
                    // 307 and 308 repeat the request as it was; the others turn it into a GET
                    if (status != 307 && status != 308) {
                        form = null;
                    }
                    continue;
                }
                if (file != null && status < 300) {
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        copy(in, out);
                    }
                    return new WebResponse(status, current, null);
                }
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                String body = "";
                if (in != null) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try {
                        copy(in, bytes);
                    } finally {
                        in.close();
                    }
                    body = new String(bytes.toByteArray(), charset(connection.getContentType()));
                }
                return new WebResponse(status, current, body);
            } catch (IOException e) {
                throw new NetworkException(current + ": " + e, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private synchronized void storeCookies(Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
                continue;
            }
            for (String cookie : header.getValue()) {
                String[] parts = cookie.split(";");
                int eq = parts[0].indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String name = parts[0].substring(0, eq).trim();
                String value = parts[0].substring(eq + 1).trim();
                boolean expired = value.isEmpty();
                for (int i = 1; i < parts.length; i++) {
                    expired |= parts[i].trim().toLowerCase(Locale.ROOT).matches("max-age=(0|-\\d+)");
                }
                if (expired) {
                    cookies.remove(name);
                } else {
                    cookies.put(name, value);
                }
            }
        }
    }

    private static Charset charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException e) {
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
