package org.elvarix.orariotreni.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Italo's booking services on biglietti.italotreno.it (stand-in for SessionManager.svc and
 * BookingManager.svc, see LocalServer), JSON posts with Italo's "\/Date(ms+0100)\/" dates: Login
 * gives a session signature; FindBooking the customer's bookings; GetBooking one booking by PNR
 * and passenger name, with a signature of its own that GetPDFTicket turns into the address of the
 * booking's PDF (/Ticket/...). From the accounts and tickets of this site (see Tickets); station
 * codes are the italoStations of data-purchase.json.
 */
class ItaloBookingApi {

    private static final String HOST = "biglietti.italotreno.it";
    private static final String PDF = "/Ticket/";

    private final JsonObject data;
    private final JsonObject stations;
    private final List<JsonObject> tickets;
    /** login signature -> account */
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    /** booking signature, or PDF name -> ticket */
    private final Map<String, JsonObject> bookings = new ConcurrentHashMap<>();

    ItaloBookingApi(JsonObject data, JsonObject fares) {
        this.data = data;
        stations = fares.getAsJsonObject("italoStations");
        tickets = Tickets.of(data, HOST);
    }

    /** Whether the path is one of these services. */
    static boolean serves(String path) {
        return path.startsWith("/SessionManager.svc/") || path.startsWith("/BookingManager.svc/") || path.startsWith(PDF);
    }

    void handle(Exchange exchange) throws IOException {
        if (exchange.path().startsWith(PDF)) {
            JsonObject ticket = bookings.get(exchange.path().substring(PDF.length()));
            if (ticket == null || !exchange.method().equals("GET")) {
                json(exchange, 404, fault("Biglietto non trovato"));
            } else {
                exchange.send(200, "application/pdf", Tickets.pdf("Italo", ticket, true));
            }
            return;
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(exchange.body()).getAsJsonObject();
        } catch (JsonSyntaxException | IllegalStateException e) {
            json(exchange, 400, fault("Richiesta non valida"));
            return;
        }
        switch (exchange.path()) {
            case "/SessionManager.svc/Login":
                login(exchange, request.getAsJsonObject("login"));
                break;
            case "/BookingManager.svc/FindBooking":
                findBooking(exchange, sessions.get(TicketFares.text(request, "signature")), request.getAsJsonObject("customer"));
                break;
            case "/BookingManager.svc/GetBooking":
                getBooking(exchange, sessions.get(TicketFares.text(request, "signature")), request);
                break;
            case "/BookingManager.svc/GetPDFTicket":
                JsonObject ticket = bookings.get(TicketFares.text(request, "signature"));
                if (ticket == null) {
                    json(exchange, 401, fault("Firma non valida"));
                } else {
                    String name = UUID.randomUUID() + ".pdf";
                    bookings.put(name, ticket);
                    JsonObject response = new JsonObject();
                    response.addProperty("pdfUrl", "https://" + HOST + PDF + name);
                    json(exchange, 200, response);
                }
                break;
            default:
                json(exchange, 404, fault("Servizio non trovato"));
        }
    }

    private void login(Exchange exchange, JsonObject login) throws IOException {
        JsonObject account = login == null ? null : new TicketFares(data).account(HOST, TicketFares.text(login, "username"), TicketFares.text(login, "password"));
        if (account == null) {
            json(exchange, 401, fault("Credenziali non valide"));
            return;
        }
        String signature = UUID.randomUUID().toString();
        sessions.put(signature, account);
        JsonObject customer = new JsonObject();
        customer.addProperty("customerId", TicketFares.text(account, "customerId"));
        customer.addProperty("name", TicketFares.text(account, "name"));
        customer.addProperty("surname", TicketFares.text(account, "surname"));
        customer.addProperty("email", TicketFares.text(account, "username"));
        customer.addProperty("loyaltyPoints", account.get("points").getAsLong());
        JsonObject response = new JsonObject();
        response.addProperty("signature", signature);
        response.add("customer", customer);
        json(exchange, 200, response);
    }

    private void findBooking(Exchange exchange, JsonObject account, JsonObject customer) throws IOException {
        if (account == null || customer == null || !TicketFares.text(customer, "customerNumber").equals(TicketFares.text(account, "customerId"))) {
            json(exchange, 401, fault("Sessione non valida"));
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonObject ticket : tickets) {
            if (TicketFares.text(ticket, "account").equals(TicketFares.text(account, "username"))) {
                JsonObject booking = new JsonObject();
                booking.addProperty("pnr", TicketFares.text(ticket, "pnr"));
                booking.addProperty("adultNumber", Tickets.passengers(ticket).size());
                // Every passenger of the ticket is counted as an adult and the child and senior
                // counts are always 0 in this stub, whereas Italo's booking service counts the
                // passengers of each type.
                booking.addProperty("childNumber", 0);
                booking.addProperty("seniorNumber", 0);
                JsonObject sum = new JsonObject();
                sum.addProperty("totalCost", ticket.get("price").getAsBigDecimal());
                booking.add("bookingSum", sum);
                booking.add("journeys", journeys(ticket, false));
                list.add(booking);
            }
        }
        JsonObject response = new JsonObject();
        response.add("bookings", list);
        response.addProperty("lastId", 0);
        json(exchange, 200, response);
    }

    /** The booking of the PNR when the first and last name are those of its customer. */
    private void getBooking(Exchange exchange, JsonObject account, JsonObject request) throws IOException {
        JsonObject ticket = null;
        for (JsonObject t : tickets) {
            ticket = account != null && TicketFares.text(t, "pnr").equalsIgnoreCase(TicketFares.text(request, "PNR"))
                    && TicketFares.text(request, "firstName").equalsIgnoreCase(TicketFares.text(account, "name"))
                    && TicketFares.text(request, "lastName").equalsIgnoreCase(TicketFares.text(account, "surname")) ? t : ticket;
        }
        if (ticket == null) {
            json(exchange, 404, fault("Prenotazione non trovata"));
            return;
        }
        String signature = UUID.randomUUID().toString();
        bookings.put(signature, ticket);
        JsonArray passengers = new JsonArray();
        for (JsonObject p : Tickets.passengers(ticket)) {
            JsonObject passenger = new JsonObject();
            passenger.addProperty("firstName", TicketFares.text(p, "name"));
            passenger.addProperty("lastName", TicketFares.text(p, "surname"));
            passenger.addProperty("customerNumber", TicketFares.text(account, "customerId"));
            passengers.add(passenger);
        }
        JsonObject booking = new JsonObject();
        booking.addProperty("PNR", TicketFares.text(ticket, "pnr"));
        booking.add("journeys", journeys(ticket, true));
        booking.add("passengers", passengers);
        JsonObject response = new JsonObject();
        response.addProperty("signature", signature);
        response.add("booking", booking);
        json(exchange, 200, response);
    }

    /** The ticket's journey of one segment, with the passengers' fares and (when asked) seats. */
    private JsonArray journeys(JsonObject ticket, boolean seats) {
        List<JsonObject> passengers = Tickets.passengers(ticket);
        JsonArray fares = new JsonArray();
        JsonArray paxSeats = new JsonArray();
        for (int i = 0; i < passengers.size(); i++) {
            JsonObject fare = new JsonObject();
            fare.addProperty("fullPaxFarePrice", ticket.get("price").getAsDouble() / passengers.size());
            fare.addProperty("discountedPaxFarePrice", ticket.get("price").getAsDouble() / passengers.size());
            fares.add(fare);
            JsonObject seat = new JsonObject();
            seat.addProperty("passengerNumber", i);
            seat.addProperty("compartmentDesignator", TicketFares.text(passengers.get(i), "coach"));
            seat.addProperty("unitDesignator", TicketFares.text(passengers.get(i), "seat"));
            paxSeats.add(seat);
        }
        JsonObject fare = new JsonObject();
        fare.addProperty("productClass", ticket.has("class") ? TicketFares.text(ticket, "class") : "S");
        fare.addProperty("classOfServiceName", TicketFares.text(ticket, "offer"));
        fare.add("paxFares", fares);
        JsonObject segment = new JsonObject();
        segment.addProperty("trainNumber", TicketFares.text(ticket, "train"));
        segment.addProperty("std", date(Tickets.departure(ticket)));
        segment.addProperty("sta", date(Tickets.arrival(ticket)));
        segment.addProperty("departureStation", code(TicketFares.text(ticket, "from")));
        segment.addProperty("arrivalStation", code(TicketFares.text(ticket, "to")));
        segment.add("fare", fare);
        if (seats) {
            segment.add("paxSeats", paxSeats);
        }
        JsonArray segments = new JsonArray();
        segments.add(segment);
        JsonObject journey = new JsonObject();
        journey.add("segments", segments);
        JsonArray journeys = new JsonArray();
        journeys.add(journey);
        return journeys;
    }

    /** Italo's code of a station name; the name itself when it has none. */
    private String code(String name) {
        for (Map.Entry<String, com.google.gson.JsonElement> station : stations.entrySet()) {
            if (station.getValue().getAsString().equals(name)) {
                return station.getKey();
            }
        }
        return name;
    }

    /** "/Date(ms+HHMM)/", which json writes as Italo does, "\/Date(ms+HHMM)\/". */
    private static String date(ZonedDateTime time) {
        int minutes = time.getOffset().getTotalSeconds() / 60;
        return String.format("/Date(%d%s%02d%02d)/", time.toInstant().toEpochMilli(), minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    private static JsonObject fault(String message) {
        JsonObject fault = new JsonObject();
        fault.addProperty("Message", message);
        return fault;
    }

    private static void json(Exchange exchange, int status, JsonObject body) throws IOException {
        String text = body.toString().replace("\"/Date(", "\"\\/Date(").replace(")/\"", ")\\/\"");
        exchange.send(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
