package org.elvarix.orariotreni.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ticket sale of store.trenord.it (stand-in, see LocalServer and TrenordStore): the search
 * form (with its __VIEWSTATE) and its list of the Trenord trains of data.json leaving at or after
 * the hour, with their prices; the ticket page of a train for a logged-in user (PrintAtHome:
 * phone and e-mail), which sends the buyer to the card gateway with the amount.
 */
class TrenordShop {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final TicketFares fares;
    private final Set<String> viewStates = ConcurrentHashMap.newKeySet();

    TrenordShop(JsonObject data) {
        fares = new TicketFares(data);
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
            String back = "/PrintAtHome" + (post ? "" : "?treno=" + URLEncoder.encode(String.valueOf(exchange.query("treno")), StandardCharsets.UTF_8));
            exchange.redirect("/login?ReturnUrl=" + URLEncoder.encode(back, StandardCharsets.UTF_8));
        } else {
            ticket(exchange, post);
        }
    }

    private String searchPage(String error) {
        String viewState = UUID.randomUUID().toString().replace("-", "");
        viewStates.add(viewState);
        return TicketFares.page("Acquista - Trenord", error + "<form method=\"post\" action=\"acquisto\">"
                + "<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"" + viewState + "\">"
                + "<input name=\"Partenza\"><input name=\"Arrivo\"><input name=\"Data\"><input name=\"Ora\">"
                + "<button type=\"submit\">Cerca</button></form>");
    }

    private void results(Exchange exchange) throws IOException {
        StringBuilder html = new StringBuilder("<h1>Soluzioni</h1>");
        try {
            LocalDate day = LocalDate.parse(String.valueOf(exchange.form("Data")), DAY);
            for (TicketFares.Leg leg : fares.legs("Trenord", exchange.form("Partenza"), exchange.form("Arrivo"), day)) {
                if (leg.departure().compareTo(String.valueOf(exchange.form("Ora"))) >= 0) {
                    html.append("<div><a class=\"solution\" href=\"PrintAtHome?treno=").append(leg.id()).append("\">")
                            .append(TicketFares.html(leg.toString())).append("</a> ").append(TicketFares.euro(leg.price())).append("</div>");
                }
            }
        } catch (RuntimeException noDay) {
            html.append(error("Data non valida"));
        }
        if (!html.toString().contains("class=\"solution\"")) {
            html.append(error("Nessuna soluzione trovata"));
        }
        exchange.sendHtml(200, TicketFares.page("Soluzioni - Trenord", html.toString()));
    }

    private void ticket(Exchange exchange, boolean post) throws IOException {
        String id = post ? exchange.form("treno") : exchange.query("treno");
        TicketFares.Leg leg = fares.leg(id);
        if (leg == null) {
            exchange.sendHtml(404, TicketFares.page("Trenord", error("Treno non trovato")));
            return;
        }
        String phone = post ? exchange.form("Phone") : null;
        if (phone != null && !phone.trim().isEmpty()) {
            exchange.redirect("https://pagamenti.unicredito.it/checkout?importo=" + String.format(Locale.ROOT, "%.2f", leg.price())
                    + "&ordine=TN-" + UUID.randomUUID().toString().substring(0, 8));
            return;
        }
        exchange.sendHtml(200, TicketFares.page("Stampa a casa - Trenord", (post ? error("Inserire il numero di telefono") : "")
                + "<h1>" + TicketFares.html(leg.toString()) + "</h1><p>" + TicketFares.euro(leg.price()) + "</p>"
                + "<form method=\"post\" action=\"PrintAtHome\"><input type=\"hidden\" name=\"treno\" value=\"" + leg.id() + "\">"
                + "<input name=\"Phone\"><input name=\"Email\"><button type=\"submit\">Paga</button></form>"));
    }

    private static String error(String text) {
        return "<p class=\"validation-summary-errors\">" + text + "</p>";
    }
}
