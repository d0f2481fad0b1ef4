package org.elvarix.orariotreni.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.elvarix.orariotreni.model.Timetable;

/**
 * The timetable service of the local server (stand-in for the app's own timetable search API,
 * whose address the app takes from the server address setting alone, see LocalServer). Under the
 * first path segment "timetable" it answers
 * /solutions?departure&arrival&date(ISO)&span(hours)&providers(names)&type&transfers&categories
 * with the solutions each provider finds among its operator's trains (data.json) or car rides
 * (data-results.json): first train leaving within the span, up to the given transfers, trains of
 * the given categories; the app's own provider (ORARIOTRENI) finds the ones that change operator.
 * /traveltime?lat&lon&slat&slon&dateTime answers the minutes from a place to a station.
 */
class TimetableService implements LocalServer.Site {

    static final String HOST = "timetable";
    private static final Set<String> HIGH_SPEED = new HashSet<>(Arrays.asList("FR", "FA", "FB", "ITA", "AV", "ES"));
    /** Providers whose tickets the app sells. */
    private static final Set<String> SELLERS = new HashSet<>(Arrays.asList("TRENITALIA", "ITALO", "TRENORD", "SIPAX", "FSE"));
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("dd/MM HH:mm");
    private static final int CHANGE_MINUTES = 5;
    private static final int MAX_WAIT_HOURS = 6;
    /** Transfers tried when the request sets no limit. */
    private static final int MAX_TRANSFERS = 2;

    private final Map<String, double[]> stations = new LinkedHashMap<>();
    /** Trains and rides alike: category, name, agency, stops with "arr"/"dep" times. */
    private final List<JsonObject> runs = new ArrayList<>();
    private final List<JsonObject> strikes = new ArrayList<>();

    /** A part of a solution: one run from stop board to stop alight. */
    private static final class Leg {
        final JsonObject run;
        final int board, alight;
        final OffsetDateTime departure, arrival;

        Leg(JsonObject run, int board, int alight, OffsetDateTime departure, OffsetDateTime arrival) {
            this.run = run;
            this.board = board;
            this.alight = alight;
            this.departure = departure;
            this.arrival = arrival;
        }
    }

    TimetableService(JsonObject data) {
        for (JsonElement station : data.getAsJsonArray("stations")) {
            JsonObject s = station.getAsJsonObject();
            stations.put(s.get("name").getAsString(), new double[]{s.get("lat").getAsDouble(), s.get("lon").getAsDouble()});
        }
        for (JsonElement train : data.getAsJsonArray("trains")) {
            runs.add(train.getAsJsonObject());
        }
        for (JsonElement strike : data.getAsJsonArray("strikes")) {
            strikes.add(strike.getAsJsonObject());
        }
        try (InputStream in = TimetableService.class.getResourceAsStream("data-results.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (JsonElement ride : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("rides")) {
                runs.add(ride.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException("data-results.json of the local server cannot be read", e);
        }
    }

    @Override
    public void handle(Exchange exchange) throws IOException {
        if (exchange.path().equals("/solutions")) {
            solutions(exchange);
        } else if (exchange.path().equals("/traveltime")) {
            travelTime(exchange);
        } else {
            exchange.send(404, "text/plain; charset=utf-8", "No such service".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void solutions(Exchange exchange) throws IOException {
        String departure = exchange.query("departure");
        String arrival = exchange.query("arrival");
        String date = exchange.query("date");
        String providers = exchange.query("providers");
        if (departure == null || arrival == null || date == null || providers == null) {
            exchange.send(400, "text/plain; charset=utf-8", "departure, arrival, date and providers are needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        OffsetDateTime from = OffsetDateTime.parse(date);
        OffsetDateTime to = from.plusHours(number(exchange.query("span"), 3));
        int transfers = number(exchange.query("transfers"), -1);
        String type = exchange.query("type") == null ? "ALL" : exchange.query("type");
        Set<String> categories = new HashSet<>();
        for (String category : String.valueOf(exchange.query("categories")).split(",")) {
            if (!category.isEmpty() && !category.equals("null")) {
                categories.add(category.trim());
            }
        }
        Set<String> fromStations = match(departure);
        Set<String> toStations = match(arrival);
        JsonArray solutions = new JsonArray();
        JsonObject results = new JsonObject();
        Set<String> agencies = new HashSet<>();
        for (String name : providers.split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            Timetable.Provider provider = Timetable.Provider.valueOf(name);
            // Sipax sells Trenitalia's trains (its site is orario.trenitalia.com)
            String operator = (provider == Timetable.Provider.SIPAX ? Timetable.Provider.TRENITALIA : provider).toString();
            agencies.add(operator);
            JsonObject result = new JsonObject();
            result.addProperty("result", fromStations.isEmpty() ? 101 : toStations.isEmpty() ? 102 : 0);
            results.add(name, result);
            if (fromStations.isEmpty() || toStations.isEmpty()) {
                continue;
            }
            boolean aggregator = provider == Timetable.Provider.ORARIOTRENI;
            List<JsonObject> pool = new ArrayList<>();
            for (JsonObject run : runs) {
                String agency = run.get("agency").getAsString();
                boolean ours = aggregator ? !agency.equals(Timetable.Provider.BLABLACAR.toString()) : agency.equals(operator);
                if (ours && allowed(run.get("category").getAsString(), type, categories)) {
                    pool.add(run);
                }
            }
            List<List<Leg>> found = new ArrayList<>();
            for (String station : fromStations) {
                Set<String> visited = new HashSet<>(fromStations);
                search(pool, toStations, station, from, to, transfers < 0 ? MAX_TRANSFERS : transfers, new ArrayList<>(), visited, found);
            }
            if (aggregator) {
                found.removeIf(legs -> agenciesOf(legs) < 2);
            }
            if (type.equals("FASTEST")) {
                found = fastest(found);
            }
            for (List<Leg> legs : found) {
                solutions.add(solution(name, legs));
            }
        }
        List<JsonElement> sorted = new ArrayList<>();
        solutions.forEach(sorted::add);
        sorted.sort((a, b) -> departureOf(a).compareTo(departureOf(b)));
        JsonArray ordered = new JsonArray();
        sorted.forEach(ordered::add);
        JsonObject answer = new JsonObject();
        answer.add("solutions", ordered);
        answer.add("searchResults", results);
        String message = strikeMessage(agencies, from, to);
        if (message != null) {
            answer.addProperty("message", message);
        }
        exchange.send(200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Walks the runs from station, leaving in [earliest, latest), and keeps each way to arrival. */
    private void search(List<JsonObject> pool, Set<String> arrival, String station, OffsetDateTime earliest, OffsetDateTime latest,
                        int transfersLeft, List<Leg> path, Set<String> visited, List<List<Leg>> found) {
        for (JsonObject run : pool) {
            boolean taken = false;
            for (Leg leg : path) {
                taken |= leg.run == run;
            }
            if (taken) {
                continue;
            }
            JsonArray stops = run.getAsJsonArray("stops");
            for (LocalDate day = earliest.toLocalDate().minusDays(1); !day.isAfter(latest.toLocalDate()); day = day.plusDays(1)) {
                OffsetDateTime[][] times = times(stops, day, earliest);
                for (int i = 0; i < stops.size(); i++) {
                    OffsetDateTime leave = times[i][1];
                    if (!text(stops.get(i), "station").equals(station) || leave == null || leave.isBefore(earliest) || !leave.isBefore(latest)) {
                        continue;
                    }
                    for (int j = i + 1; j < stops.size(); j++) {
                        String next = text(stops.get(j), "station");
                        if (times[j][0] == null || visited.contains(next)) {
                            continue;
                        }
                        Leg leg = new Leg(run, i, j, leave, times[j][0]);
                        path.add(leg);
                        if (arrival.contains(next)) {
                            found.add(new ArrayList<>(path));
                        } else if (transfersLeft > 0) {
                            visited.add(next);
                            OffsetDateTime change = leg.arrival.plusMinutes(CHANGE_MINUTES);
                            search(pool, arrival, next, change, change.plusHours(MAX_WAIT_HOURS), transfersLeft - 1, path, visited, found);
                            visited.remove(next);
                        }
                        path.remove(path.size() - 1);
                    }
                }
            }
        }
    }

    /** Arrival [0] and departure [1] of each stop of a run that starts on day, past midnight on the next days. */
    private static OffsetDateTime[][] times(JsonArray stops, LocalDate day, OffsetDateTime zone) {
        OffsetDateTime[][] times = new OffsetDateTime[stops.size()][2];
        OffsetDateTime last = null;
        for (int i = 0; i < stops.size(); i++) {
            String[] keys = {"arr", "dep"};
            for (int k = 0; k < 2; k++) {
                String time = text(stops.get(i), keys[k]);
                if (time != null) {
                    OffsetDateTime t = OffsetDateTime.of(day, LocalTime.parse(time), zone.getOffset());
                    while (last != null && t.isBefore(last)) {
                        t = t.plusDays(1);
                    }
                    times[i][k] = t;
                    last = t;
                }
            }
        }
        return times;
    }

    /** Drops each solution that another one beats: it leaves no earlier, arrives no later, with no more legs. */
    private static List<List<Leg>> fastest(List<List<Leg>> found) {
        List<List<Leg>> kept = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) {
            List<Leg> candidate = found.get(i);
            boolean beaten = false;
            for (int j = 0; j < found.size() && !beaten; j++) {
                List<Leg> other = found.get(j);
                int leaves = first(other).departure.compareTo(first(candidate).departure);
                int arrives = last(other).arrival.compareTo(last(candidate).arrival);
                int legs = Integer.compare(other.size(), candidate.size());
                if (j != i && leaves >= 0 && arrives <= 0 && legs <= 0) {
                    beaten = leaves > 0 || arrives < 0 || legs < 0 || j < i;
                }
            }
            if (!beaten) {
                kept.add(candidate);
            }
        }
        return kept;
    }

    private JsonObject solution(String provider, List<Leg> legs) {
        JsonObject solution = new JsonObject();
        solution.addProperty("provider", provider);
        JsonArray trips = new JsonArray();
        double price = 0;
        StringBuilder buyData = new StringBuilder();
        for (Leg leg : legs) {
            JsonObject run = leg.run;
            JsonArray stops = run.getAsJsonArray("stops");
            JsonObject train = new JsonObject();
            train.addProperty("name", run.get("name").getAsString());
            train.addProperty("category", run.get("category").getAsString());
            train.addProperty("agency", run.get("agency").getAsString());
            JsonArray route = new JsonArray();
            for (int i = 0; i < stops.size(); i++) {
                JsonObject stop = new JsonObject();
                String station = text(stops.get(i), "station");
                stop.addProperty("station", station);
                stop.addProperty("arrivalTime", text(stops.get(i), "arr"));
                stop.addProperty("departureTime", text(stops.get(i), "dep"));
                stop.addProperty("platform", text(stops.get(i), "platform"));
                double[] place = stations.get(station);
                if (place != null) {
                    stop.addProperty("latitude", place[0]);
                    stop.addProperty("longitude", place[1]);
                }
                route.add(stop);
                if (i > leg.board && i <= leg.alight) {
                    price += km(text(stops.get(i - 1), "station"), station) * (HIGH_SPEED.contains(run.get("category").getAsString()) ? 0.19 : 0.09);
                }
            }
            train.add("stops", route);
            JsonObject trip = new JsonObject();
            trip.add("train", train);
            trip.addProperty("from", text(stops.get(leg.board), "station"));
            trip.addProperty("to", text(stops.get(leg.alight), "station"));
            trip.addProperty("departureTime", ISO.format(leg.departure));
            trip.addProperty("arrivalTime", ISO.format(leg.arrival));
            trips.add(trip);
            buyData.append(buyData.length() > 0 ? ";" : "").append(run.get("category").getAsString())
                    .append(run.get("name").getAsString()).append('@').append(ISO.format(leg.departure));
        }
        Duration duration = Duration.between(first(legs).departure, last(legs).arrival);
        JsonObject ride = first(legs).run;
        solution.add("trips", trips);
        solution.addProperty("duration", String.format(Locale.ROOT, "%d:%02d", duration.toHours(), duration.toMinutes() % 60));
        solution.addProperty("buyable", SELLERS.contains(provider));
        if (ride.has("id")) {
            solution.addProperty("price", ride.get("price").getAsString());
            solution.addProperty("buyData", ride.get("id").getAsString());
            solution.addProperty("custom", ride.get("id").getAsString() + "-" + first(legs).departure.toLocalDate().toString().replace("-", ""));
        } else {
            solution.addProperty("price", String.format(Locale.ITALY, "%.2f", price));
            solution.addProperty("buyData", buyData.toString());
        }
        return solution;
    }

    /** The confirmed strikes of the providers' operators that touch the searched span, one a line. */
    private String strikeMessage(Set<String> agencies, OffsetDateTime from, OffsetDateTime to) {
        StringBuilder message = new StringBuilder();
        LocalDate today = LocalDate.now(ZoneId.of("Europe/Rome"));
        for (JsonObject strike : strikes) {
            ZonedDateTime start = today.plusDays(strike.get("day").getAsInt()).atTime(LocalTime.parse(text(strike, "from"))).atZone(ZoneId.of("Europe/Rome"));
            ZonedDateTime end = today.plusDays(strike.get("toDay").getAsInt()).atTime(LocalTime.parse(text(strike, "to"))).atZone(ZoneId.of("Europe/Rome"));
            if ("confirmed".equals(text(strike, "status")) && agencies.contains(text(strike, "agency"))
                    && start.toInstant().isBefore(to.toInstant()) && end.toInstant().isAfter(from.toInstant())) {
                message.append(message.length() > 0 ? "\n" : "").append(text(strike, "title")).append(" (")
                        .append(SHORT.format(start)).append(" - ").append(SHORT.format(end)).append(')');
            }
        }
        return message.length() > 0 ? message.toString() : null;
    }

    /** Minutes from the place to the station by city transport, slower in the rush hours. */
    private void travelTime(Exchange exchange) throws IOException {
        double km = km(new double[]{Double.parseDouble(exchange.query("lat")), Double.parseDouble(exchange.query("lon"))},
                new double[]{Double.parseDouble(exchange.query("slat")), Double.parseDouble(exchange.query("slon"))});
        int hour = OffsetDateTime.parse(exchange.query("dateTime")).getHour();
        double speed = (hour >= 7 && hour < 9) || (hour >= 17 && hour < 19) ? 12 : 18;
        JsonObject answer = new JsonObject();
        answer.addProperty("travelTime", (int) Math.round(km / speed * 60) + CHANGE_MINUTES);
        exchange.send(200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The stations a name stands for: itself, or for "City (tutte le stazioni)" every station of the city. */
    private Set<String> match(String name) {
        Set<String> matched = new HashSet<>();
        int all = name.indexOf("tutte le stazioni");
        String city = all < 0 ? null : name.substring(0, all).replace("(", "").trim();
        for (String station : stations.keySet()) {
            if (station.equalsIgnoreCase(name) || (city != null && (station + " ").startsWith(city + " "))) {
                matched.add(station);
            }
        }
        return matched;
    }

    private static boolean allowed(String category, String type, Set<String> categories) {
        if (!categories.isEmpty() && !categories.contains(category)) {
            return false;
        }
        return type.equals("HIGHSPEED") ? HIGH_SPEED.contains(category) : !type.equals("LOCAL") || !HIGH_SPEED.contains(category);
    }

    private static int agenciesOf(List<Leg> legs) {
        Set<String> agencies = new HashSet<>();
        for (Leg leg : legs) {
            agencies.add(leg.run.get("agency").getAsString());
        }
        return agencies.size();
    }

    private double km(String a, String b) {
        double[] p = stations.get(a);
        double[] q = stations.get(b);
        return p == null || q == null ? 0 : km(p, q);
    }

    private static double km(double[] p, double[] q) {
        double dLat = Math.toRadians(q[0] - p[0]);
        double dLon = Math.toRadians(q[1] - p[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(p[0])) * Math.cos(Math.toRadians(q[0])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static OffsetDateTime departureOf(JsonElement solution) {
        return OffsetDateTime.parse(solution.getAsJsonObject().getAsJsonArray("trips").get(0).getAsJsonObject().get("departureTime").getAsString());
    }

    private static Leg first(List<Leg> legs) {
        return legs.get(0);
    }

    private static Leg last(List<Leg> legs) {
        return legs.get(legs.size() - 1);
    }

    private static int number(String value, int otherwise) {
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    private static String text(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
