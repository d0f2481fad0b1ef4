package org.elvarix.orariotreni.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * The train-status service of the local server (stand-in for the remote train-status service,
 * see LocalServer), which the app reaches at the server address setting with "trainstatus" as
 * first path segment: GET /train?name&date(yyyy-MM-dd)[&agency][&from][&to] gives the runs of
 * that train number on that day (of that agency; stopping at from and later at to) from the
 * trains of data.json and data-trainstatus.json, whose "status" gives a run's delay in minutes or
 * its cancellation. Each run comes with its stops (times, platforms, the station's place) and its
 * state at this moment in Rome: the delayed times that lie in the past are passed, the last of
 * them is the checkpoint. No run: 404 {"error":404}.
 */
class TrainStatusSite implements LocalServer.Site {

    private static final ZoneId ROME = ZoneId.of("Europe/Rome");

    private final JsonObject data;
    final List<JsonObject> trains = new ArrayList<>();
    private final JsonArray status;

    TrainStatusSite(JsonObject data) {
        this.data = data;
        JsonObject own = LocalServer.loadData("data-trainstatus.json");
        for (JsonElement train : data.getAsJsonArray("trains")) {
            trains.add(train.getAsJsonObject());
        }
        for (JsonElement train : own.getAsJsonArray("trains")) {
            trains.add(train.getAsJsonObject());
        }
        status = own.getAsJsonArray("status");
    }

    @Override
    public void handle(Exchange exchange) throws IOException {
        JsonArray runs = new JsonArray();
        if (exchange.path().equals("/train")) {
            LocalDate day = LocalDate.parse(exchange.query("date"));
            for (JsonObject train : trains) {
                if (matches(train, exchange.query("name"), exchange.query("agency"), exchange.query("from"), exchange.query("to"))) {
                    runs.add(run(train, day, LocalDateTime.now(ROME)));
                }
            }
        }
        JsonObject answer = new JsonObject();
        if (runs.size() == 0) {
            answer.addProperty("error", 404);
        } else {
            answer.add("trains", runs);
        }
        exchange.send(runs.size() == 0 ? 404 : 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean matches(JsonObject train, String name, String agency, String from, String to) {
        if (!train.get("name").getAsString().equals(name)
                || (agency != null && !train.get("agency").getAsString().equalsIgnoreCase(agency))) {
            return false;
        }
        int first = from == null ? 0 : stopIndex(train, from);
        int last = to == null ? Integer.MAX_VALUE : stopIndex(train, to);
        return first >= 0 && last > first;
    }

    private static int stopIndex(JsonObject train, String station) {
        JsonArray stops = train.getAsJsonArray("stops");
        for (int i = 0; i < stops.size(); i++) {
            if (stops.get(i).getAsJsonObject().get("station").getAsString().equalsIgnoreCase(station)) {
                return i;
            }
        }
        return -1;
    }

    /** The run of the train on day, as Train, Stop and Realtime fields, seen at now. */
    private JsonObject run(JsonObject train, LocalDate day, LocalDateTime now) {
        JsonObject state = state(train);
        int delay = state.has("delay") ? state.get("delay").getAsInt() : 0;
        boolean cancelled = state.has("cancelled") && state.get("cancelled").getAsBoolean();
        JsonArray stopsIn = train.getAsJsonArray("stops");
        JsonArray stops = new JsonArray();
        JsonObject realtime = new JsonObject();
        LocalDateTime previous = day.atStartOfDay();
        for (int i = 0; i < stopsIn.size(); i++) {
            JsonObject in = stopsIn.get(i).getAsJsonObject();
            JsonObject stop = new JsonObject();
            String station = in.get("station").getAsString();
            stop.addProperty("station", station);
            stop.addProperty("platform", in.get("platform").getAsString());
            double[] place = place(station);
            stop.addProperty("latitude", place[0]);
            stop.addProperty("longitude", place[1]);
            stop.addProperty("cancelled", cancelled);
            boolean passed = false;
            for (String kind : new String[]{"arr", "dep"}) {
                if (!in.has(kind)) {
                    continue;
                }
                // times after midnight belong to the next day of the run
                LocalDateTime time = previous.toLocalDate().atTime(LocalTime.parse(in.get(kind).getAsString()));
                if (time.isBefore(previous)) {
                    time = time.plusDays(1);
                }
                previous = time;
                LocalDateTime actual = time.plusMinutes(delay);
                stop.addProperty(kind.equals("arr") ? "arrivalTime" : "departureTime", in.get(kind).getAsString());
                if (delay != 0 && !cancelled) {
                    stop.addProperty(kind.equals("arr") ? "actualArrival" : "actualDeparture", actual.toLocalTime().toString());
                }
                if (!cancelled && !actual.isAfter(now)) {
                    passed = true;
                    if (kind.equals("dep")) {
                        realtime.addProperty("departed", true);
                    }
                    realtime.addProperty("checkpointLocation", station);
                    realtime.addProperty("checkpointTime", actual.toLocalTime().toString());
                    realtime.addProperty("checkpointTimestamp", actual.atZone(ROME).toInstant().toEpochMilli());
                }
            }
            stop.addProperty("passed", passed);
            stops.add(stop);
        }
        boolean arrived = stops.get(stops.size() - 1).getAsJsonObject().get("passed").getAsBoolean();
        realtime.addProperty("arrived", arrived);
        realtime.addProperty("arrivedToDestination", arrived);
        realtime.addProperty("departedFromOrigin", realtime.has("departed"));
        realtime.addProperty("cancelled", cancelled);
        realtime.addProperty("minutes", cancelled ? 0 : delay);
        realtime.addProperty("departurePlatform", stopsIn.get(0).getAsJsonObject().get("platform").getAsString());
        realtime.addProperty("arrivalPlatform", stopsIn.get(stopsIn.size() - 1).getAsJsonObject().get("platform").getAsString());
        JsonObject run = new JsonObject();
        run.addProperty("name", train.get("name").getAsString());
        run.addProperty("category", train.get("category").getAsString());
        run.addProperty("agency", train.get("agency").getAsString());
        run.add("stops", stops);
        run.add("realtime", realtime);
        return run;
    }

    /** The "status" entry of the train, empty when it runs on time. */
    JsonObject state(JsonObject train) {
        for (JsonElement element : status) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("agency").getAsString().equals(train.get("agency").getAsString())
                    && entry.get("name").getAsString().equals(train.get("name").getAsString())) {
                return entry;
            }
        }
        return new JsonObject();
    }

    private double[] place(String station) {
        for (JsonElement element : data.getAsJsonArray("stations")) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("name").getAsString().equals(station)) {
                return new double[]{entry.get("lat").getAsDouble(), entry.get("lon").getAsDouble()};
            }
        }
        return new double[]{0, 0};
    }
}
