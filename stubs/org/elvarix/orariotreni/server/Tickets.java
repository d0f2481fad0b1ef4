package org.elvarix.orariotreni.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * The tickets the ticket APIs of the local server (stand-in for the operators' customer services,
 * see LocalServer) sell: those of data.json and data-tickets.json of one site, with their times
 * ("day": days from today, "time" and "arrival" in Rome time; a subscription lasts "days" days),
 * their passengers' entitlement numbers and their PDFs.
 */
final class Tickets {

    static final ZoneId ROME = ZoneId.of("Europe/Rome");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private Tickets() {}

    /** The tickets of site, in the order of the data files. */
    static List<JsonObject> of(JsonObject data, String site) {
        List<JsonObject> tickets = new ArrayList<>();
        for (JsonObject file : new JsonObject[]{data, LocalServer.loadData("data-tickets.json")}) {
            for (JsonElement ticket : file.getAsJsonArray("tickets")) {
                if (site.equals(TicketFares.text(ticket.getAsJsonObject(), "site"))) {
                    tickets.add(ticket.getAsJsonObject());
                }
            }
        }
        return tickets;
    }

    static boolean isSubscription(JsonObject ticket) {
        return ticket.has("subscription") && ticket.get("subscription").getAsBoolean();
    }

    /** When the ticket is used from: its departure, or the first day of a subscription. */
    static ZonedDateTime departure(JsonObject ticket) {
        LocalDate day = LocalDate.now(ROME).plusDays(ticket.get("day").getAsInt());
        return isSubscription(ticket) ? day.atStartOfDay(ROME) : day.atTime(LocalTime.parse(TicketFares.text(ticket, "time"))).atZone(ROME);
    }

    /** Its arrival (the next day when it arrives at an earlier hour), or the last minute of a subscription. */
    static ZonedDateTime arrival(JsonObject ticket) {
        ZonedDateTime departure = departure(ticket);
        if (isSubscription(ticket)) {
            return departure.plusDays(ticket.get("days").getAsInt()).minusMinutes(1);
        }
        ZonedDateTime arrival = departure.with(LocalTime.parse(TicketFares.text(ticket, "arrival")));
        return arrival.isBefore(departure) ? arrival.plusDays(1) : arrival;
    }

    /** The entitlement number (8 digits) of the ticket's passenger i. */
    static long entitlement(JsonObject ticket, int i) {
        return 10000000L + Math.floorMod((TicketFares.text(ticket, "site") + "/" + TicketFares.text(ticket, "order") + "/" + i).hashCode(), 90000000);
    }

    static List<JsonObject> passengers(JsonObject ticket) {
        List<JsonObject> passengers = new ArrayList<>();
        for (JsonElement passenger : ticket.getAsJsonArray("passengers")) {
            passengers.add(passenger.getAsJsonObject());
        }
        return passengers;
    }

    /** The ticket's PDF: a page with the code of each passenger (of the whole subscription). */
    static byte[] pdf(String operator, JsonObject ticket, boolean italian) {
        List<List<String>> pages = new ArrayList<>();
        List<Long> codes = new ArrayList<>();
        List<JsonObject> passengers = passengers(ticket);
        for (int i = 0; i < (isSubscription(ticket) ? 1 : passengers.size()); i++) {
            List<String> lines = new ArrayList<>();
            lines.add(operator + " - " + (isSubscription(ticket) ? (italian ? "Abbonamento " : "Season ticket ") : (italian ? "Biglietto " : "Ticket "))
                    + TicketFares.text(ticket, "order"));
            lines.add(TicketFares.text(ticket, "train") + " " + TicketFares.text(ticket, "from") + " - " + TicketFares.text(ticket, "to"));
            lines.add(isSubscription(ticket) ? DATE.format(departure(ticket)) + " - " + DATE.format(arrival(ticket))
                    : DATE.format(departure(ticket)) + " " + TicketFares.text(ticket, "time"));
            lines.add(TicketFares.text(passengers.get(i), "name") + " " + TicketFares.text(passengers.get(i), "surname")
                    + " - " + TicketFares.text(ticket, "offer"));
            pages.add(lines);
            codes.add(entitlement(ticket, i));
        }
        return Pdf.withCodes(pages, codes);
    }
}
