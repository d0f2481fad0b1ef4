package org.elvarix.orariotreni.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * biglietteria.fseonline.it of the local server (stand-in for the FSE ticket shop, see
 * LocalServer): a login form with a one-time token, which goes on to the page it was asked for;
 * the search of the FSE trains of data-purchase.json with their prices; a purchase, which sends
 * the buyer to the card gateway with the amount.
 */
class FseStore implements LocalServer.Site {

    private static final String HOST = "biglietteria.fseonline.it";
    private static final String SESSION = "FSESESSION";

    private final Journeys journeys;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** session -> user name */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    FseStore(JsonObject data) {
        journeys = new Journeys(data);
    }

    @Override
    public void handle(Exchange exchange) throws IOException {
        String path = exchange.path();
        if (path.equals("/login")) {
            if (exchange.method().equals("POST")) {
                login(exchange);
            } else {
                exchange.sendHtml(200, loginPage("", exchange.query("redirect")));
            }
            return;
        }
        if (sessions.get(String.valueOf(exchange.cookie(SESSION))) == null) {
            exchange.redirect("/login");
        } else if (path.equals("/ricerca")) {
            search(exchange);
        } else if (path.equals("/acquisto") && exchange.method().equals("POST")) {
            buy(exchange);
        } else {
            exchange.sendHtml(404, Journeys.page("FSE", "<p class=\"errore\">Pagina non trovata</p>"));
        }
    }

    private void login(Exchange exchange) throws IOException {
        String redirect = exchange.form("redirect");
        if (tokens.remove(String.valueOf(exchange.form("_token")))) {
            for (JsonElement element : journeys.shop.getAsJsonArray("accounts")) {
                JsonObject account = element.getAsJsonObject();
                if (HOST.equals(account.get("site").getAsString())
                        && account.get("username").getAsString().equalsIgnoreCase(String.valueOf(exchange.form("username")).trim())
                        && account.get("password").getAsString().equals(exchange.form("password"))) {
                    String session = UUID.randomUUID().toString();
                    sessions.put(session, account.get("username").getAsString());
                    exchange.setCookie(SESSION, session);
                    // only a page of this site
                    boolean local = redirect != null && !redirect.isEmpty() && !redirect.contains("://") && !redirect.startsWith("/");
                    exchange.redirect("/" + (local ? redirect : "ricerca"));
                    return;
                }
            }
        }
        exchange.sendHtml(200, loginPage("<p class=\"errore\">Credenziali non valide</p>", redirect));
    }

    private String loginPage(String error, String redirect) {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return Journeys.page("Accedi - FSE", error + "<form method=\"post\" action=\"login\">"
                + "<input type=\"hidden\" name=\"_token\" value=\"" + token + "\">"
                + "<input type=\"hidden\" name=\"redirect\" value=\"" + Journeys.escape(redirect) + "\">"
                + "<input name=\"username\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Accedi</button></form>");
    }

    private void search(Exchange exchange) throws IOException {
        StringBuilder html = new StringBuilder();
        int found = results(html, exchange.query("da"), exchange.query("a"), exchange.query("data"), exchange.query("ora"));
        if (exchange.query("ritorno") != null) {
            html.append("<h2>Ritorno</h2>");
            found += results(html, exchange.query("a"), exchange.query("da"), exchange.query("ritorno"), exchange.query("oraRitorno"));
        }
        if (found == 0) {
            html.append("<p class=\"errore\">Nessuna soluzione trovata</p>");
        }
        exchange.sendHtml(200, Journeys.page("Ricerca - FSE", html.toString()));
    }

    /** Appends one purchase form per train; returns how many. */
    private int results(StringBuilder html, String from, String to, String day, String after) {
        List<Journeys.Leg> legs = journeys.find("FSE", from, to, after);
        html.append("<h1>").append(Journeys.escape(from)).append(" - ").append(Journeys.escape(to))
                .append(", ").append(Journeys.escape(day)).append("</h1>");
        for (Journeys.Leg leg : legs) {
            html.append("<form method=\"post\" action=\"acquisto\">")
                    .append(hidden("treno", leg.name())).append(hidden("da", leg.from)).append(hidden("a", leg.to)).append(hidden("data", day))
                    .append(leg.title()).append(' ').append(leg.departure).append(" - ").append(leg.arrival)
                    .append(" <button type=\"submit\">Acquista € ").append(Journeys.euro(journeys.price(leg))).append("</button></form>");
        }
        return legs.size();
    }

    private void buy(Exchange exchange) throws IOException {
        Journeys.Leg leg = journeys.leg("FSE", exchange.form("treno"), exchange.form("da"), exchange.form("a"));
        if (leg == null) {
            exchange.sendHtml(404, Journeys.page("FSE", "<p class=\"errore\">Treno non trovato</p>"));
            return;
        }
        exchange.redirect("https://www.ipg-online.com/connect/gateway/processing?chargetotal=" + Journeys.amount(journeys.price(leg))
                + "&oid=" + Journeys.code("FSE-") + "&comments=" + URLEncoder.encode(leg.title() + " " + exchange.form("data"), StandardCharsets.UTF_8));
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + Journeys.escape(value) + "\">";
    }
}
