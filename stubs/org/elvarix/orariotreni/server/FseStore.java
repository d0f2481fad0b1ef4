package org.elvarix.orariotreni.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * biglietteria.fseonline.it of the local server (stand-in for the FSE ticket shop, see
 * LocalServer): a login form with a one-time token, which goes on to the page it was asked for;
 * the search of the FSE trains of data.json with their prices; a purchase, which sends
 * the buyer to the card gateway with the amount.
 */
class FseStore implements LocalServer.Site {

    private static final String HOST = "biglietteria.fseonline.it";
    private static final String SESSION = "FSESESSION";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final TicketFares fares;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** session -> user name */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    FseStore(JsonObject data) {
        fares = new TicketFares(data);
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
            exchange.sendHtml(404, TicketFares.page("FSE", "<p class=\"errore\">Pagina non trovata</p>"));
        }
    }

    private void login(Exchange exchange) throws IOException {
        String redirect = exchange.form("redirect");
        JsonObject account = fares.account(HOST, exchange.form("username"), exchange.form("password"));
        if (tokens.remove(String.valueOf(exchange.form("_token"))) && account != null) {
            String session = UUID.randomUUID().toString();
            sessions.put(session, account.get("username").getAsString());
            exchange.setCookie(SESSION, session);
            // only a page of this site
            boolean local = redirect != null && !redirect.isEmpty() && !redirect.contains("://") && !redirect.startsWith("/");
            exchange.redirect("/" + (local ? redirect : "ricerca"));
            return;
        }
        exchange.sendHtml(200, loginPage("<p class=\"errore\">Credenziali non valide</p>", redirect));
    }

    private String loginPage(String error, String redirect) {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return TicketFares.page("Accedi - FSE", error + "<form method=\"post\" action=\"login\">"
                + TicketFares.hidden("_token", token) + TicketFares.hidden("redirect", redirect)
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
        exchange.sendHtml(200, TicketFares.page("Ricerca - FSE", html.toString()));
    }

    /** Appends one purchase form per train leaving at or after the hour; returns how many. */
    private int results(StringBuilder html, String from, String to, String day, String after) {
        html.append("<h1>").append(TicketFares.html(from)).append(" - ").append(TicketFares.html(to))
                .append(", ").append(TicketFares.html(day)).append("</h1>");
        int found = 0;
        List<TicketFares.Leg> legs;
        try {
            legs = fares.legs("FSE", from, to, LocalDate.parse(String.valueOf(day), DAY));
        } catch (RuntimeException noDay) {
            return 0;
        }
        for (TicketFares.Leg leg : legs) {
            if (leg.departure().compareTo(String.valueOf(after)) >= 0) {
                html.append("<form method=\"post\" action=\"acquisto\">").append(TicketFares.hidden("treno", leg.id()))
                        .append(leg.toString()).append(" <button type=\"submit\">Acquista ").append(TicketFares.euro(leg.price()))
                        .append("</button></form>");
                found++;
            }
        }
        return found;
    }

    private void buy(Exchange exchange) throws IOException {
        TicketFares.Leg leg = fares.leg(exchange.form("treno"));
        if (leg == null) {
            exchange.sendHtml(404, TicketFares.page("FSE", "<p class=\"errore\">Treno non trovato</p>"));
            return;
        }
        exchange.redirect("https://www.ipg-online.com/connect/gateway/processing?chargetotal="
                + String.format(Locale.ROOT, "%.2f", leg.price()) + "&oid=FSE-" + UUID.randomUUID().toString().substring(0, 8)
                + "&comments=" + URLEncoder.encode(leg.toString(), StandardCharsets.UTF_8));
    }
}
