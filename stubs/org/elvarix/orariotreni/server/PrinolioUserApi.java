package org.elvarix.orariotreni.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The customer API of www.prinolio.it under /msite/api/users (stand-in for Trenitalia's customer
 * services, see LocalServer): a login that opens a session cookie; then the profile, the
 * purchases travelling in a period (newest first, five a page), a sale with its journeys, legs
 * and passengers, and its travel PDF, from the accounts and tickets of this site (see Tickets);
 * without a session, the sale with a PNR to the e-mail of its account (sales?pnr=&email=).
 */
class PrinolioUserApi {

    static final String PATH = "/msite/api/users/";
    private static final String HOST = "www.prinolio.it";
    private static final String SESSION = "JSESSIONID";
    private static final int PAGE = 5;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH:mm");

    private final JsonObject data;
    private final List<JsonObject> tickets;
    /** session token -> user name */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    PrinolioUserApi(JsonObject data) {
        this.data = data;
        tickets = Tickets.of(data, HOST);
    }

    void handle(Exchange exchange) throws IOException {
        String path = exchange.path().substring(PATH.length());
        if (path.equals("login")) {
            login(exchange);
            return;
        }
        if (path.equals("sales")) {
            saleByPnr(exchange);
            return;
        }
        String user = sessions.get(String.valueOf(exchange.cookie(SESSION)));
        String[] parts = path.split("/");
        JsonObject sale = parts.length >= 2 && parts[0].equals("sales") && user != null ? sale(user, parts[1]) : null;
        if (user == null) {
            json(exchange, 401, error("Sessione scaduta"));
        } else if (path.equals("profile")) {
            profile(exchange, user);
        } else if (path.equals("purchases")) {
            purchases(exchange, user);
        } else if (sale != null && parts.length == 2) {
            json(exchange, 200, detail(sale));
        } else if (sale != null && parts.length == 3 && parts[2].equals("travel") && String.valueOf(exchange.query("tsid")).equals("1")) {
            exchange.send(200, "application/pdf", Tickets.pdf("Trenitalia", sale, "it".equals(exchange.query("lang"))));
        } else {
            json(exchange, 404, error("Non trovato"));
        }
    }

    private void login(Exchange exchange) throws IOException {
        JsonObject account = exchange.method().equals("POST")
                ? new TicketFares(data).account(HOST, exchange.form("j_username"), exchange.form("j_password")) : null;
        if (account == null) {
            json(exchange, 401, error("Nome utente o password non validi"));
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, TicketFares.text(account, "username"));
        exchange.setCookie(SESSION, token);
        JsonObject ok = new JsonObject();
        ok.addProperty("result", "ok");
        json(exchange, 200, ok);
    }

    private void profile(Exchange exchange, String user) throws IOException {
        JsonObject account = null;
        for (Object element : data.getAsJsonArray("accounts")) {
            JsonObject a = (JsonObject) element;
            account = HOST.equals(TicketFares.text(a, "site")) && TicketFares.text(a, "username").equals(user) ? a : account;
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("name", TicketFares.text(account, "name"));
        profile.addProperty("surname", TicketFares.text(account, "surname"));
        profile.addProperty("email", user);
        profile.addProperty("points", account.get("points").getAsDouble());
        json(exchange, 200, profile);
    }

    /** The purchases travelling between datefrom and dateto, newest first, from offset. */
    private void purchases(Exchange exchange, String user) throws IOException {
        LocalDate from;
        LocalDate to;
        try {
            from = LocalDate.parse(String.valueOf(exchange.query("datefrom")), DAY);
            to = LocalDate.parse(String.valueOf(exchange.query("dateto")), DAY);
        } catch (DateTimeParseException e) {
            json(exchange, 400, error("Data non valida"));
            return;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject ticket : tickets) {
            if (TicketFares.text(ticket, "account").equals(user) && !Tickets.departure(ticket).toLocalDate().isAfter(to)
                    && !Tickets.arrival(ticket).toLocalDate().isBefore(from)) {
                found.add(ticket);
            }
        }
        found.sort((a, b) -> Tickets.departure(b).compareTo(Tickets.departure(a)));
        int offset = exchange.query("offset") != null && exchange.query("offset").matches("\\d+") ? Integer.parseInt(exchange.query("offset")) : 0;
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + PAGE); i++) {
            JsonObject ticket = found.get(i);
            boolean subscription = Tickets.isSubscription(ticket);
            JsonObject purchase = new JsonObject();
            purchase.addProperty("idsales", TicketFares.text(ticket, "order"));
            purchase.addProperty("closed", ticket.has("status"));
            purchase.addProperty("expiration", subscription ? date(Tickets.arrival(ticket)) : null);
            purchase.addProperty("departuredate", date(Tickets.departure(ticket)));
            purchase.addProperty("subscription", subscription);
            purchase.addProperty("traveldescription", subscription
                    ? TicketFares.text(ticket, "from") + " - " + TicketFares.text(ticket, "to")
                    : TicketFares.text(ticket, "from") + " (" + HOUR.format(Tickets.departure(ticket)) + ") - "
                    + TicketFares.text(ticket, "to") + " (" + HOUR.format(Tickets.arrival(ticket)) + ")");
            purchase.addProperty("pnr", ticket.has("pnr") ? TicketFares.text(ticket, "pnr") : null);
            // the list carries the journeys of subscriptions only; a ticket's are in its sale
            purchase.add("odlist", subscription ? odList(ticket) : null);
            purchase.addProperty("type", subscription ? "subscription" : "ticket");
            purchase.addProperty("pdfAllowed", true);
            page.add(purchase);
        }
        json(exchange, 200, page);
    }

    private JsonObject sale(String user, String id) {
        for (JsonObject ticket : tickets) {
            if (TicketFares.text(ticket, "account").equals(user) && TicketFares.text(ticket, "order").equals(id)) {
                return ticket;
            }
        }
        return null;
    }

    /** The sale with the PNR of the query, to anyone who gives the e-mail of its account (the mobile site's trip page). */
    private void saleByPnr(Exchange exchange) throws IOException {
        for (JsonObject ticket : tickets) {
            if (ticket.has("pnr") && TicketFares.text(ticket, "pnr").equalsIgnoreCase(exchange.query("pnr"))
                    && TicketFares.text(ticket, "account").equalsIgnoreCase(exchange.query("email"))) {
                json(exchange, 200, detail(ticket));
                return;
            }
        }
        json(exchange, 404, error("Nessun biglietto con questo PNR e questa e-mail"));
    }

    /** A sale with its journeys, as sales/{id} answers it. */
    private static JsonObject detail(JsonObject sale) {
        JsonObject detail = new JsonObject();
        detail.addProperty("email", TicketFares.text(sale, "account"));
        detail.addProperty("totalprice", sale.get("price").getAsDouble());
        detail.addProperty("idsales", TicketFares.text(sale, "order"));
        detail.addProperty("expdate", Tickets.isSubscription(sale) ? date(Tickets.arrival(sale)) : null);
        detail.addProperty("pdfallowed", true);
        detail.add("odlist", odList(sale));
        return detail;
    }

    /** The sale's one journey (tsid 1): its leg, each passenger with an entitlement. */
    private static JsonArray odList(JsonObject ticket) {
        List<JsonObject> passengers = Tickets.passengers(ticket);
        JsonObject travel = new JsonObject();
        travel.addProperty("train", TicketFares.text(ticket, "train"));
        travel.addProperty("deptime", date(Tickets.departure(ticket)));
        travel.addProperty("arrtime", date(Tickets.arrival(ticket)));
        travel.addProperty("origin", TicketFares.text(ticket, "from"));
        travel.addProperty("destination", TicketFares.text(ticket, "to"));
        JsonArray people = new JsonArray();
        double price = ticket.get("price").getAsDouble();
        for (int i = 0; i < passengers.size(); i++) {
            JsonObject passenger = passengers.get(i);
            JsonObject p = new JsonObject();
            p.addProperty("name", TicketFares.text(passenger, "name"));
            p.addProperty("surname", TicketFares.text(passenger, "surname"));
            p.addProperty("coach", passenger.has("coach") ? passenger.get("coach").getAsInt() : 0);
            p.addProperty("seat", TicketFares.text(passenger, "seat"));
            p.addProperty("entitlementid", Tickets.entitlement(ticket, i));
            p.addProperty("offer", TicketFares.text(ticket, "offer"));
            p.addProperty("service", TicketFares.text(ticket, "service"));
            p.addProperty("price", price / passengers.size());
            people.add(p);
        }
        JsonObject leg = new JsonObject();
        leg.add("traveldata", travel);
        leg.addProperty("price", price);
        leg.addProperty("pnr", ticket.has("pnr") ? TicketFares.text(ticket, "pnr") : null);
        leg.add("passengers", people);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject od = new JsonObject();
        od.addProperty("origin", TicketFares.text(ticket, "from"));
        od.addProperty("destination", TicketFares.text(ticket, "to"));
        od.addProperty("deptime", date(Tickets.departure(ticket)));
        od.addProperty("arrtime", date(Tickets.arrival(ticket)));
        od.addProperty("adultno", passengers.size());
        od.addProperty("childno", 0);
        od.add("leglist", legs);
        od.addProperty("direction", "A");
        od.addProperty("price", price);
        od.addProperty("tsid", 1);
        JsonArray list = new JsonArray();
        list.add(od);
        return list;
    }

    private static String date(ZonedDateTime time) {
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(time);
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }

    private static void json(Exchange exchange, int status, Object body) throws IOException {
        exchange.send(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
