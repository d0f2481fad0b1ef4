package org.elvarix.orariotreni.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The station board service of the local server (stand-in for the remote board service, see
 * LocalServer), which the app reaches at the server address setting with "stationboard" as first
 * path segment: GET /board?station=NAME&type=ALL|DEPARTURES|ARRIVALS gives the station's position
 * and its departures (with the train's last stop) and arrivals (with its first stop), from the
 * "stations" of data.json and the stops and delays of the trains that the train-status service
 * knows. The stops' times are daily: a time more than half an hour past is tomorrow's, and each
 * list goes by date and time.
 */
class StationBoardSite implements LocalServer.Site {

    private static final ZoneId ROME = ZoneId.of("Europe/Rome");

    private final JsonObject data;
    private final TrainStatusSite status;

    StationBoardSite(JsonObject data, TrainStatusSite status) {
        this.data = data;
        this.status = status;
    }

    @Override
    public void handle(Exchange exchange) throws IOException {
        JsonObject station = exchange.path().equals("/board") ? station(exchange.query("station")) : null;
        if (station == null) {
            exchange.send(404, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = station.get("name").getAsString();
        String type = String.valueOf(exchange.query("type"));
        JsonObject board = new JsonObject();
        board.addProperty("station", name);
        board.addProperty("latitude", station.get("lat").getAsDouble());
        board.addProperty("longitude", station.get("lon").getAsDouble());
        if (!type.equals("ARRIVALS")) {
            board.add("departures", trains(name, "dep", "to"));
        }
        if (!type.equals("DEPARTURES")) {
            board.add("arrivals", trains(name, "arr", "from"));
        }
        exchange.send(200, "application/json; charset=utf-8", board.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject station(String name) {
        for (JsonElement station : data.getAsJsonArray("stations")) {
            if (station.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(String.valueOf(name))) {
                return station.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The trains that stop at the station with a time of that kind ("dep" or "arr"), each with
     * the far end of its run under end ("to": the last stop, "from": the first).
     */
    private JsonArray trains(String station, String kind, String end) {
        LocalDateTime now = LocalDateTime.now(ROME);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject train : status.trains) {
            JsonArray stops = train.getAsJsonArray("stops");
            for (JsonElement s : stops) {
                JsonObject stop = s.getAsJsonObject();
                if (stop.get("station").getAsString().equals(station) && stop.has(kind)) {
                    LocalDateTime time = now.toLocalDate().atTime(LocalTime.parse(stop.get(kind).getAsString()));
                    if (time.isBefore(now.minusMinutes(30))) {
                        time = time.plusDays(1);
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("name", train.get("name").getAsString());
                    item.addProperty("category", train.get("category").getAsString());
                    item.addProperty("agency", train.get("agency").getAsString());
                    JsonObject far = stops.get(end.equals("to") ? stops.size() - 1 : 0).getAsJsonObject();
                    item.addProperty(end, far.get("station").getAsString());
                    item.addProperty("time", time.atZone(ROME).toOffsetDateTime().toString());
                    item.addProperty("platform", stop.has("platform") ? stop.get("platform").getAsString() : null);
                    JsonObject state = status.state(train);
                    item.addProperty("delay", state.has("delay") ? state.get("delay").getAsInt() : 0);
                    list.add(item);
                }
            }
        }
        list.sort(Comparator.comparing(item -> OffsetDateTime.parse(item.get("time").getAsString())));
        JsonArray array = new JsonArray();
        for (JsonObject item : list) {
            array.add(item);
        }
        return array;
    }
}
