package org.elvarix.orariotreni.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * store.trenord.it of the local server (stand-in for the Trenord ticket store, see LocalServer):
 * a login form that opens a session cookie, the orders of the account, each order's tickets and
 * their PDFs, from the "accounts" and "tickets" of data.json whose site is this host; the ticket
 * sale (TrenordShop).
 */
class TrenordStore implements LocalServer.Site {

    private static final String HOST = "store.trenord.it";
    private static final String SESSION = "TrenordSession";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final List<JsonObject> accounts = new ArrayList<>();
    private final List<JsonObject> tickets = new ArrayList<>();
    /** session token -> user name */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final TrenordShop shop;

    TrenordStore(JsonObject data) {
        shop = new TrenordShop(data);
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            if (HOST.equals(account.getAsJsonObject().get("site").getAsString())) {
                accounts.add(account.getAsJsonObject());
            }
        }
        for (JsonElement ticket : data.getAsJsonArray("tickets")) {
            if (HOST.equals(ticket.getAsJsonObject().get("site").getAsString())) {
                tickets.add(ticket.getAsJsonObject());
            }
        }
    }

    @Override
    public void handle(Exchange exchange) throws IOException {
        String path = exchange.path();
        if (path.equals("/login")) {
            login(exchange);
            return;
        }
        String user = sessions.get(String.valueOf(exchange.cookie(SESSION)));
        if (path.equals("/acquisto") || path.equals("/PrintAtHome")) {
            shop.handle(exchange, user);
        } else if (user == null) {
            exchange.redirect("/login?ReturnUrl=" + URLEncoder.encode(path, StandardCharsets.UTF_8));
        } else if (path.equals("/customer/orders")) {
            orders(exchange, user);
        } else if (path.startsWith("/customer/orders/")) {
            List<JsonObject> order = order(user, path.substring("/customer/orders/".length()));
            if (order.isEmpty()) {
                exchange.sendHtml(404, page("Ordine non trovato"));
            } else {
                orderPage(exchange, order);
            }
        } else if (path.startsWith("/customer/pdf/")) {
            JsonObject ticket = pdfTicket(user, path.substring("/customer/pdf/".length()));
            if (ticket == null) {
                exchange.sendHtml(404, page("Biglietto non trovato"));
            } else {
                exchange.send(200, "application/pdf", Pdf.of(pdfLines(ticket)));
            }
        } else {
            exchange.sendHtml(404, page("Pagina non trovata"));
        }
    }

    private void login(Exchange exchange) throws IOException {
        String error = "";
        if (exchange.method().equals("POST")) {
            String user = exchange.form("UserName");
            for (JsonObject account : accounts) {
                if (account.get("username").getAsString().equalsIgnoreCase(String.valueOf(user).trim())
                        && account.get("password").getAsString().equals(exchange.form("Password"))) {
                    String token = UUID.randomUUID().toString();
                    sessions.put(token, account.get("username").getAsString());
                    exchange.setCookie(SESSION, token);
                    String back = exchange.query("ReturnUrl");
                    // only a page of this site, never another address
                    exchange.redirect(back != null && back.startsWith("/") && !back.startsWith("//") ? back : "/customer/orders");
                    return;
                }
            }
            error = "<p class=\"validation-summary-errors\">Nome utente o password non validi</p>";
        }
        String back = exchange.query("ReturnUrl");
        exchange.sendHtml(200, page(error + "<form method=\"post\" action=\"login"
                + (back == null ? "" : "?ReturnUrl=" + URLEncoder.encode(back, StandardCharsets.UTF_8)) + "\">"
                + "<input name=\"UserName\"><input name=\"Password\" type=\"password\">"
                + "<button type=\"submit\">Accedi</button></form>"));
    }

    private void orders(Exchange exchange, String user) throws IOException {
        Map<String, List<JsonObject>> orders = new LinkedHashMap<>();
        for (JsonObject ticket : tickets) {
            if (ticket.get("account").getAsString().equals(user)) {
                orders.computeIfAbsent(ticket.get("order").getAsString(), k -> new ArrayList<>()).add(ticket);
            }
        }
        StringBuilder html = new StringBuilder("<h1>I miei ordini</h1>");
        for (Map.Entry<String, List<JsonObject>> order : orders.entrySet()) {
            JsonObject first = order.getValue().get(0);
            String status = first.has("status") ? first.get("status").getAsString() : "Completato";
            html.append("<div class=\"order-item\"><a href=\"/customer/orders/").append(order.getKey()).append("\">Ordine ")
                    .append(order.getKey()).append("</a> <span class=\"order-status\">").append(status).append("</span></div>");
        }
        exchange.sendHtml(200, page(html.toString()));
    }

    private void orderPage(Exchange exchange, List<JsonObject> order) throws IOException {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < order.size(); i++) {
            JsonObject ticket = order.get(i);
            String pdf = "customer/pdf/" + ticket.get("order").getAsString() + "-" + i;
            html.append("<div class=\"product-body\">");
            if (isSubscription(ticket)) {
                html.append("<div class=\"attributes\">Contratto: ").append(ticket.get("contract").getAsString())
                        .append(" Da ").append(text(ticket, "from")).append(" a ").append(text(ticket, "to"))
                        .append(" 2 CLASSE<br>Periodo: Dal ").append(DATE.format(day(ticket, 0)))
                        .append(" al ").append(DATE.format(day(ticket, ticket.get("days").getAsInt() - 1)))
                        .append("</div><div class=\"print-buttons\"><a href=\"").append(pdf).append("\">Stampa</a></div>");
            } else {
                html.append("<a href=\"#\">").append(text(ticket, "train")).append("</a><div class=\"attributes\">Biglietto [")
                        .append(text(ticket, "from")).append(" - ").append(text(ticket, "to")).append("]<br>Data-Ora: ")
                        .append(DATE.format(day(ticket, 0))).append(' ').append(text(ticket, "time"))
                        .append("<br>Tariffa: ").append(text(ticket, "offer")).append("<br><a href=\"").append(pdf)
                        .append("\">PDF</a></div>");
            }
            html.append(String.format(Locale.ITALY, "<span class=\"ar text-success\">€ %.2f</span></div>", ticket.get("price").getAsDouble()));
        }
        exchange.sendHtml(200, page(html.toString()));
    }

    private List<JsonObject> order(String user, String id) {
        List<JsonObject> order = new ArrayList<>();
        for (JsonObject ticket : tickets) {
            if (ticket.get("account").getAsString().equals(user) && ticket.get("order").getAsString().equals(id)) {
                order.add(ticket);
            }
        }
        return order;
    }

    /** The ticket of "ORDER-INDEX" when the user owns it, else null. */
    private JsonObject pdfTicket(String user, String name) {
        int dash = name.lastIndexOf('-');
        if (dash < 0 || !name.substring(dash + 1).matches("\\d+")) {
            return null;
        }
        List<JsonObject> order = order(user, name.substring(0, dash));
        int index = Integer.parseInt(name.substring(dash + 1));
        return index < order.size() ? order.get(index) : null;
    }

    private static List<String> pdfLines(JsonObject ticket) {
        if (isSubscription(ticket)) {
            return Arrays.asList("Trenord - Abbonamento " + ticket.get("contract").getAsString(),
                    text(ticket, "from") + " - " + text(ticket, "to"),
                    "Dal " + DATE.format(day(ticket, 0)) + " al " + DATE.format(day(ticket, ticket.get("days").getAsInt() - 1)));
        }
        return Arrays.asList("Trenord - Ordine " + text(ticket, "order"), text(ticket, "train"),
                text(ticket, "from") + " - " + text(ticket, "to"),
                DATE.format(day(ticket, 0)) + " " + text(ticket, "time") + " - " + text(ticket, "offer"));
    }

    private static boolean isSubscription(JsonObject ticket) {
        return ticket.has("subscription") && ticket.get("subscription").getAsBoolean();
    }

    private static String text(JsonObject ticket, String name) {
        return ticket.get(name).getAsString();
    }

    /** The ticket's day ("day": days from today, Rome time) plus more days. */
    private static LocalDate day(JsonObject ticket, int more) {
        return LocalDate.now(ZoneId.of("Europe/Rome")).plusDays(ticket.get("day").getAsInt() + more);
    }

    private static String page(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Trenord Store</title></head><body>" + body + "</body></html>";
    }
}
