package org.elvarix.orariotreni.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ticket sale of store.trenord.it (stand-in, see LocalServer and TrenordStore): the search
 * form (with its __VIEWSTATE) and its list of the Trenord trains of data.json with their
 * prices; the ticket page of a train for a logged-in user (PrintAtHome: phone and e-mail), which
 * sends the buyer to the card gateway with the amount.
 */
class TrenordShop {

    private final Journeys journeys;
    private final Set<String> viewStates = ConcurrentHashMap.newKeySet();

    TrenordShop(JsonObject data) {
        journeys = new Journeys(data);
    }

    /** Handles /acquisto and /PrintAtHome; user is the logged-in user or null. */
    void handle(Exchange exchange, String user) throws IOException {
        boolean post = exchange.method().equals("POST");
        if (exchange.path().equals("/acquisto")) {
            if (!post) {
                exchange.sendHtml(200, searchPage(""));
            } else if (!viewStates.contains(String.valueOf(exchange.form("__VIEWSTATE")))) {
                exchange.sendHtml(400, searchPage(error("Sessione scaduta, ripetere la ricerca")));
            } else {
                results(exchange);
            }
        } else if (user == null) {
            String query = ticketQuery(post ? null : exchange);
            exchange.redirect("/login?ReturnUrl=" + URLEncoder.encode("/PrintAtHome?" + query, StandardCharsets.UTF_8));
        } else {
            ticket(exchange, post);
        }
    }

    private String searchPage(String error) {
        String viewState = UUID.randomUUID().toString().replace("-", "");
        viewStates.add(viewState);
        return Journeys.page("Acquista - Trenord", error + "<form method=\"post\" action=\"acquisto\">"
                + "<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"" + viewState + "\">"
                + "<input name=\"Partenza\"><input name=\"Arrivo\"><input name=\"Data\"><input name=\"Ora\">"
                + "<button type=\"submit\">Cerca</button></form>");
    }

    private void results(Exchange exchange) throws IOException {
        String day = exchange.form("Data");
        List<Journeys.Leg> legs = journeys.find("Trenord", exchange.form("Partenza"), exchange.form("Arrivo"), exchange.form("Ora"));
        StringBuilder html = new StringBuilder("<h1>Soluzioni</h1>");
        for (Journeys.Leg leg : legs) {
            html.append("<div><a class=\"solution\" href=\"PrintAtHome?treno=").append(leg.name())
                    .append("&da=").append(URLEncoder.encode(leg.from, StandardCharsets.UTF_8))
                    .append("&a=").append(URLEncoder.encode(leg.to, StandardCharsets.UTF_8))
                    .append("&data=").append(URLEncoder.encode(String.valueOf(day), StandardCharsets.UTF_8)).append("\">")
                    .append(leg.title()).append(' ').append(leg.departure).append(" - ").append(leg.arrival)
                    .append("</a> € ").append(Journeys.euro(journeys.price(leg))).append("</div>");
        }
        if (legs.isEmpty()) {
            html.append(error("Nessuna soluzione trovata"));
        }
        exchange.sendHtml(200, Journeys.page("Soluzioni - Trenord", html.toString()));
    }

    private void ticket(Exchange exchange, boolean post) throws IOException {
        String train = post ? exchange.form("treno") : exchange.query("treno");
        String from = post ? exchange.form("da") : exchange.query("da");
        String to = post ? exchange.form("a") : exchange.query("a");
        String day = post ? exchange.form("data") : exchange.query("data");
        Journeys.Leg leg = journeys.leg("Trenord", train, from, to);
        if (leg == null) {
            exchange.sendHtml(404, Journeys.page("Trenord", error("Treno non trovato")));
            return;
        }
        long price = journeys.price(leg);
        String phone = post ? exchange.form("Phone") : null;
        if (phone != null && !phone.trim().isEmpty()) {
            exchange.redirect("https://pagamenti.unicredito.it/checkout?importo=" + Journeys.amount(price)
                    + "&ordine=" + Journeys.code("TN-"));
            return;
        }
        exchange.sendHtml(200, Journeys.page("Stampa a casa - Trenord", (post ? error("Inserire il numero di telefono") : "")
                + "<h1>" + leg.title() + " " + Journeys.escape(leg.from) + " " + leg.departure + " - " + Journeys.escape(leg.to)
                + " " + leg.arrival + ", " + Journeys.escape(day) + "</h1><p>€ " + Journeys.euro(price) + "</p>"
                + "<form method=\"post\" action=\"PrintAtHome\">" + hidden("treno", train) + hidden("da", from) + hidden("a", to)
                + hidden("data", day) + "<input name=\"Phone\"><input name=\"Email\"><button type=\"submit\">Paga</button></form>"));
    }

    /** The query of a ticket page, from the request's query (null: none). */
    private static String ticketQuery(Exchange exchange) {
        if (exchange == null) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        for (String name : new String[]{"treno", "da", "a", "data"}) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(name).append('=').append(URLEncoder.encode(String.valueOf(exchange.query(name)), StandardCharsets.UTF_8));
        }
        return query.toString();
    }

    private static String error(String text) {
        return "<p class=\"validation-summary-errors\">" + text + "</p>";
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + Journeys.escape(value) + "\">";
    }
}
