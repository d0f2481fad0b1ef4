package org.elvarix.orariotreni.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Trains and prices of the ticket shops of the local server (stand-in for the operators' sites,
 * see LocalServer): the trains of data.json and data-purchase.json between two of their stops,
 * priced by the distance of the stations at the rate of the train's category.
 */
final class Journeys {

    /** One train from one of its stops to a later one. */
    static final class Leg {
        final JsonObject train;
        final String from, to, departure, arrival;

        Leg(JsonObject train, String from, String to, String departure, String arrival) {
            this.train = train;
            this.from = from;
            this.to = to;
            this.departure = departure;
            this.arrival = arrival;
        }

        String name() {
            return train.get("name").getAsString();
        }

        /** "R 2345" */
        String title() {
            return train.get("category").getAsString() + " " + name();
        }
    }

    /** The shops' data: data-purchase.json. */
    final JsonObject shop;
    private final Map<String, double[]> places = new HashMap<>();
    private final List<JsonObject> trains = new ArrayList<>();

    Journeys(JsonObject data) {
        shop = load("data-purchase.json");
        for (JsonObject source : new JsonObject[]{data, shop}) {
            for (JsonElement station : source.getAsJsonArray("stations")) {
                JsonObject s = station.getAsJsonObject();
                places.put(s.get("name").getAsString().toLowerCase(Locale.ROOT),
                        new double[]{s.get("lat").getAsDouble(), s.get("lon").getAsDouble()});
            }
            for (JsonElement train : source.getAsJsonArray("trains")) {
                trains.add(train.getAsJsonObject());
            }
        }
    }

    /**
     * The agency's trains (null: any) that stop at from (any case) and later at to, leaving at or
     * after the time ("HH:mm"), in the order of data.
     */
    List<Leg> find(String agency, String from, String to, String after) {
        List<Leg> legs = new ArrayList<>();
        for (JsonObject train : trains) {
            if (agency != null && !agency.equals(train.get("agency").getAsString())) {
                continue;
            }
            JsonObject start = null;
            for (JsonElement element : train.getAsJsonArray("stops")) {
                JsonObject stop = element.getAsJsonObject();
                String station = stop.get("station").getAsString();
                if (start == null && station.equalsIgnoreCase(String.valueOf(from)) && stop.has("dep")
                        && stop.get("dep").getAsString().compareTo(String.valueOf(after)) >= 0) {
                    start = stop;
                } else if (start != null && station.equalsIgnoreCase(String.valueOf(to))) {
                    legs.add(new Leg(train, start.get("station").getAsString(), station,
                            start.get("dep").getAsString(), stop.get("arr").getAsString()));
                    break;
                }
            }
        }
        return legs;
    }

    /** The leg of the named train between the stations, or null. */
    Leg leg(String agency, String name, String from, String to) {
        for (Leg leg : find(agency, from, to, "00:00")) {
            if (leg.name().equals(name)) {
                return leg;
            }
        }
        return null;
    }

    /** One adult's second-class ticket: the distance in km at the rate of the category, in euro cents. */
    long price(Leg leg) {
        double[] a = places.get(leg.from.toLowerCase(Locale.ROOT));
        double[] b = places.get(leg.to.toLowerCase(Locale.ROOT));
        double lat = Math.toRadians(b[0] - a[0]);
        double lon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(lat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(lon / 2), 2);
        double km = 2 * 6371 * Math.asin(Math.sqrt(h));
        return Math.round(km * shop.getAsJsonObject("ratePerKm").get(leg.train.get("category").getAsString()).getAsDouble() * 100);
    }

    /** Cents as the Italian sites write them: "12,50". */
    static String euro(long cents) {
        return String.format(Locale.ITALY, "%d,%02d", cents / 100, cents % 100);
    }

    /** Cents as a gateway takes them: "12.50". */
    static String amount(long cents) {
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    /** A new booking code: the prefix and six letters or digits. */
    static String code(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 6).toUpperCase(Locale.ROOT);
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static JsonObject load(String name) {
        try (InputStream in = Journeys.class.getResourceAsStream(name);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(name + " of the local server cannot be read", e);
        }
    }
}
