package org.elvarix.orariotreni.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's backend of the local server (stand-in for it, see LocalServer), under the first path
 * segment "appbackend" (the app names no backend host), and the Facebook OAuth dialog page
 * (m.facebook.com) whose codes it takes. From data-backend.json: its users and the comments on
 * trains (dated minutesAgo before now). /session opens a session for a Google id token (the
 * unsigned token of the sign-in stand-in, for the data's client id and a user linked to Google)
 * or for a code the dialog page gave; /users/me answers the session's user; the comments of a
 * train are listed (newest first, "date>=millis" filter, or only counted with type=count) and
 * posted (with a session) into memory. /strikes lists the "strikes" of data.json that have not
 * ended, soonest first ("day"/"toDay" from today at "from"/"to", Rome time; "status" deferred or
 * revoked), as the app's Strike.
 */
class AppBackend implements LocalServer.Site {

    static final String HOST = "appbackend";
    static final String OAUTH_HOST = "m.facebook.com";
    private static final String COMMENTS = "^/collections/train/([^/]+)/comments$";

    private final JsonObject data;
    private final JsonArray strikes;
    private final List<JsonObject> comments = new ArrayList<>();
    /** session token -> user id; OAuth code -> user id */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();

    private AppBackend(JsonObject data, JsonArray strikes) {
        this.data = data;
        this.strikes = strikes;
        long now = System.currentTimeMillis();
        for (JsonElement element : data.getAsJsonArray("comments")) {
            JsonObject comment = element.getAsJsonObject().deepCopy();
            comment.addProperty("date", now - comment.remove("minutesAgo").getAsLong() * 60000);
            comment.addProperty("id", UUID.randomUUID().toString());
            comments.add(comment);
        }
    }

    /** Puts the backend and the OAuth dialog page among the sites. */
    static void register(Map<String, LocalServer.Site> sites, JsonObject common) {
        AppBackend backend = new AppBackend(load(), common.getAsJsonArray("strikes"));
        sites.put(HOST, backend);
        sites.put(OAUTH_HOST, backend::oauthDialog);
    }

    @Override
    public void handle(Exchange exchange) throws IOException {
        String path = exchange.path();
        String user = sessions.get(String.valueOf(exchange.header("Authorization")).replace("Bearer ", ""));
        if (path.equals("/session") && exchange.method().equals("POST")) {
            session(exchange, JsonParser.parseString(exchange.body()).getAsJsonObject());
        } else if (path.equals("/users/me")) {
            JsonObject me = user != null ? user(user) : null;
            sendJson(exchange, me != null ? 200 : 401, me != null ? me : error("not logged in"));
        } else if (path.equals("/strikes")) {
            exchange.send(200, "application/json; charset=utf-8", strikes().toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.matches(COMMENTS)) {
            String train = URLDecoder.decode(path.replaceAll(COMMENTS, "$1"), StandardCharsets.UTF_8);
            if (exchange.method().equals("POST")) {
                post(exchange, train, user);
            } else {
                list(exchange, train);
            }
        } else {
            sendJson(exchange, 404, error("no route " + path));
        }
    }

    /** The strikes not ended yet, soonest first. */
    private JsonArray strikes() {
        ZoneId rome = ZoneId.of("Europe/Rome");
        LocalDate today = LocalDate.now(rome);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : strikes) {
            JsonObject source = element.getAsJsonObject();
            JsonObject strike = new JsonObject();
            strike.addProperty("id", source.get("id").getAsInt());
            strike.addProperty("agency", string(source, "agency"));
            strike.addProperty("title", string(source, "title"));
            strike.addProperty("localities", string(source, "region"));
            strike.addProperty("start", today.plusDays(source.get("day").getAsInt())
                    .atTime(LocalTime.parse(string(source, "from"))).atZone(rome).toInstant().toEpochMilli());
            strike.addProperty("end", today.plusDays(source.get("toDay").getAsInt())
                    .atTime(LocalTime.parse(string(source, "to"))).atZone(rome).toInstant().toEpochMilli());
            strike.addProperty("guaranteed", string(source, "guaranteed"));
            strike.addProperty("deferred", "deferred".equals(string(source, "status")));
            strike.addProperty("revoked", "revoked".equals(string(source, "status")));
            if (strike.get("end").getAsLong() > System.currentTimeMillis()) {
                list.add(strike);
            }
        }
        list.sort((a, b) -> Long.compare(a.get("start").getAsLong(), b.get("start").getAsLong()));
        JsonArray answer = new JsonArray();
        for (JsonObject strike : list) {
            answer.add(strike);
        }
        return answer;
    }

    /** The dialog asks nothing: it sends the browser back to redirect_uri with a code and the state. */
    private void oauthDialog(Exchange exchange) throws IOException {
        String redirect = exchange.query("redirect_uri");
        JsonObject user = first("facebook");
        // Only the path, redirect_uri and a user linked to Facebook are checked here. client_id is
        // ignored and redirect_uri is used as given, whereas Facebook's dialog requires the app's
        // client_id and a redirect_uri registered for that app.
        if (!exchange.path().equals("/dialog/oauth") || redirect == null || user == null) {
            exchange.sendHtml(400, "<html><body>Richiesta non valida</body></html>");
            return;
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, user.get("id").getAsString());
        String back = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + "&state=" + URLEncoder.encode(String.valueOf(exchange.query("state")), StandardCharsets.UTF_8);
        exchange.sendHtml(200, "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + back + "\"></head>"
                + "<body><a href=\"" + back + "\">Continua come " + user.get("name").getAsString() + "</a></body></html>");
    }

    private void session(Exchange exchange, JsonObject request) throws IOException {
        String provider = string(request, "oauthProvider");
        String user = null;
        if ("google".equals(provider) && string(request, "idToken") != null) {
            user = googleUser(string(request, "idToken"));
        } else if ("facebook".equals(provider) && string(request, "oauthCode") != null) {
            user = codes.remove(string(request, "oauthCode"));
        }
        if (user == null) {
            sendJson(exchange, 401, error("sign-in refused"));
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        JsonObject session = new JsonObject();
        session.addProperty("authToken", token);
        session.addProperty("userId", user);
        sendJson(exchange, 200, session);
    }

    /** The user of an unsigned id token for the data's client id, not expired, linked to Google. */
    private String googleUser(String idToken) {
        String[] parts = idToken.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        // Only aud and exp are checked, and any third, signature part of the token is never read.
        // Google's id tokens are signed JWTs, which a verifier accepts only with a valid signature
        // and an iss naming Google as issuer.
        if (!data.get("googleClientId").getAsString().equals(string(claims, "aud"))
                || claims.get("exp").getAsLong() * 1000 < System.currentTimeMillis()) {
            return null;
        }
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.has("google") && user.get("email").getAsString().equalsIgnoreCase(string(claims, "email"))) {
                return user.get("id").getAsString();
            }
        }
        return null;
    }

    private void list(Exchange exchange, String train) throws IOException {
        String filter = exchange.query("filter");
        long since = filter != null && filter.startsWith("date>=") ? Long.parseLong(filter.substring(6)) : Long.MIN_VALUE;
        List<JsonObject> results = new ArrayList<>();
        synchronized (comments) {
            for (JsonObject comment : comments) {
                if (comment.get("train").getAsString().equals(train) && comment.get("date").getAsLong() >= since) {
                    results.add(comment);
                }
            }
        }
        if ("date,DESC".equals(exchange.query("sort"))) {
            results.sort((a, b) -> Long.compare(b.get("date").getAsLong(), a.get("date").getAsLong()));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", results.size());
        if (!"count".equals(exchange.query("type"))) {
            JsonArray list = new JsonArray();
            for (JsonObject comment : results) {
                list.add(collectionObject(comment));
            }
            answer.add("results", list);
        }
        sendJson(exchange, 200, answer);
    }

    private void post(Exchange exchange, String train, String user) throws IOException {
        if (user == null) {
            sendJson(exchange, 401, error("not logged in"));
            return;
        }
        JsonObject comment = JsonParser.parseString(exchange.body()).getAsJsonObject();
        comment.addProperty("train", train);
        comment.addProperty("user", user);
        comment.addProperty("date", System.currentTimeMillis());
        comment.addProperty("id", UUID.randomUUID().toString());
        synchronized (comments) {
            comments.add(comment);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", comment.get("id").getAsString());
        sendJson(exchange, 200, answer);
    }

    /** {id, object: the comment's fields, user} as the backend's collections answer. */
    private JsonObject collectionObject(JsonObject comment) {
        JsonObject object = comment.deepCopy();
        object.remove("id");
        object.remove("train");
        object.remove("user");
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("id", comment.get("id").getAsString());
        wrapper.add("object", object);
        wrapper.add("user", user(comment.get("user").getAsString()));
        return wrapper;
    }

    private JsonObject user(String id) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("id").getAsString().equals(id)) {
                JsonObject answer = user.deepCopy();
                answer.remove("google");
                answer.remove("facebook");
                return answer;
            }
        }
        return null;
    }

    private JsonObject first(String link) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (element.getAsJsonObject().has(link)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void sendJson(Exchange exchange, int status, JsonObject body) throws IOException {
        exchange.send(status, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject load() {
        try (InputStream in = AppBackend.class.getResourceAsStream("data-backend.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("data-backend.json of the local server cannot be read", e);
        }
    }
}
