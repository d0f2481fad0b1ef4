package org.elvarix.orariotreni.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The trains of data.json as the ticket sites of the local server sell them (stand-in data for
 * the operators' sites, see LocalServer): a train's run between two of its stops on a day, and
 * its price for an adult from the distance and the fares of data-purchase.json.
 */
final class TicketFares {

    final JsonObject data;
    final JsonObject fares = LocalServer.loadData("data-purchase.json");

    TicketFares(JsonObject data) {
        this.data = data;
    }

    /** One train from one of its stops to a later one, on a day. */
    final class Leg {
        final JsonObject train;
        final int from;
        final int to;
        final LocalDate day;

        Leg(JsonObject train, int from, int to, LocalDate day) {
            this.train = train;
            this.from = from;
            this.to = to;
            this.day = day;
        }

        /** "9513-20240307-1-5": the train, the day and the stops, so a later request finds the leg again. */
        String id() {
            return text(train, "name") + "-" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + "-" + from + "-" + to;
        }

        String number() {
            return text(train, "name");
        }

        String trainName() {
            return text(train, "category") + " " + text(train, "name");
        }

        String station(int stop) {
            return text(stop(stop), "station");
        }

        String departure() {
            return text(stop(from), "dep");
        }

        String arrival() {
            return text(stop(to), "arr");
        }

        /** The price for one adult: the distance between the stops (km, straight) times the fare of the category. */
        double price() {
            double km = 0;
            for (int i = from; i < to; i++) {
                km += distance(station(i), station(i + 1));
            }
            double perKm = fares.getAsJsonObject("perKm").get(text(train, "category")).getAsDouble();
            return Math.round(km * perKm * 100) / 100.0;
        }

        private JsonObject stop(int index) {
            return train.getAsJsonArray("stops").get(index).getAsJsonObject();
        }

        @Override
        public String toString() {
            return trainName() + " " + station(from) + " " + departure() + " - " + station(to) + " " + arrival()
                    + ", " + day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        }
    }

    /**
     * The array under key of data.json followed by that of data-purchase.json, which holds what only the
     * ticket sites have (return trains, their accounts).
     */
    private List<JsonElement> both(String key) {
        List<JsonElement> elements = new ArrayList<>();
        data.getAsJsonArray(key).forEach(elements::add);
        fares.getAsJsonArray(key).forEach(elements::add);
        return elements;
    }

    /** The trains of the agency that stop at from and later at to (names in any case), by departure. */
    List<Leg> legs(String agency, String from, String to, LocalDate day) {
        List<Leg> legs = new ArrayList<>();
        for (JsonElement element : both("trains")) {
            JsonObject train = element.getAsJsonObject();
            if (!agency.equals(text(train, "agency"))) {
                continue;
            }
            int start = -1;
            for (int i = 0; i < train.getAsJsonArray("stops").size(); i++) {
                String station = text(train.getAsJsonArray("stops").get(i).getAsJsonObject(), "station");
                if (station.equalsIgnoreCase(String.valueOf(from).trim())) {
                    start = i;
                } else if (start >= 0 && station.equalsIgnoreCase(String.valueOf(to).trim())) {
                    legs.add(new Leg(train, start, i, day));
                    break;
                }
            }
        }
        legs.sort(Comparator.comparing(Leg::departure));
        return legs;
    }

    /** The leg of an id that Leg.id made; null when it names no such train run. */
    Leg leg(String id) {
        String[] parts = String.valueOf(id).split("-");
        if (parts.length != 4 || !parts[2].matches("\\d+") || !parts[3].matches("\\d+") || !parts[1].matches("\\d{8}")) {
            return null;
        }
        for (JsonElement element : both("trains")) {
            JsonObject train = element.getAsJsonObject();
            int from = Integer.parseInt(parts[2]);
            int to = Integer.parseInt(parts[3]);
            if (text(train, "name").equals(parts[0]) && from < to && to < train.getAsJsonArray("stops").size()) {
                return new Leg(train, from, to, LocalDate.parse(parts[1], DateTimeFormatter.BASIC_ISO_DATE));
            }
        }
        return null;
    }

    /** The account of the site (data.json, data-purchase.json) with this user name (any case) and password, or null. */
    JsonObject account(String site, String username, String password) {
        for (JsonElement element : both("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (site.equals(text(account, "site")) && text(account, "username").equalsIgnoreCase(String.valueOf(username).trim())
                    && text(account, "password").equals(password)) {
                return account;
            }
        }
        return null;
    }

    /** Straight distance in km between two stations of data.json; 0 when one is not there. */
    private double distance(String a, String b) {
        JsonObject one = null;
        JsonObject two = null;
        for (JsonElement element : data.getAsJsonArray("stations")) {
            String name = text(element.getAsJsonObject(), "name");
            one = name.equals(a) ? element.getAsJsonObject() : one;
            two = name.equals(b) ? element.getAsJsonObject() : two;
        }
        if (one == null || two == null) {
            return 0;
        }
        double lat1 = Math.toRadians(one.get("lat").getAsDouble());
        double lat2 = Math.toRadians(two.get("lat").getAsDouble());
        double dLon = Math.toRadians(two.get("lon").getAsDouble() - one.get("lon").getAsDouble());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static String euro(double amount) {
        return String.format(Locale.ITALY, "€ %.2f", amount);
    }

    static String text(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : "";
    }

    /** A page of a ticket site; "$" stands in for the sites' jQuery, which the app's scripts call. */
    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<script>function $(s){var e=document.querySelectorAll(s);e.click=function(){for(var i=0;i<e.length;i++)e[i].click();};return e;}</script>"
                + "</head><body>" + body + "</body></html>";
    }

    /** A hidden field of a form; a null value is left empty. */
    static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + html(value == null ? "" : value) + "\">";
    }

    /** Text for HTML: &, <, > and quotes escaped. */
    static String html(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
