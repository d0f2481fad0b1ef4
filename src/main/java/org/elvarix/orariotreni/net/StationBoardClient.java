package org.elvarix.orariotreni.net;

import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.elvarix.orariotreni.app.App;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.StationBoard;
import org.elvarix.orariotreni.model.StationBoard.StationBoardTrain;
import org.elvarix.orariotreni.model.StationBoard.StationBoardType;
import org.joda.time.DateTime;

/**
 * Client of the station board service, which gives a station's position and its departures and
 * arrivals from now on. The code names no address for it: it is the server address setting's,
 * GET {server}/stationboard/board?station=NAME&type=ALL|DEPARTURES|ARRIVALS, answering JSON
 * {station, latitude, longitude, departures: [...], arrivals: [...]} whose trains have name,
 * category, agency, to (departures) or from (arrivals), time (ISO date-time), platform and delay.
 */
public class StationBoardClient {

    /**
     * The board of the station, holding only the lists the type asks for, and of those only the
     * trains of the given categories (all of them when the set is empty); null when the service
     * knows no such station.
     */
    public static StationBoard load(String station, StationBoardType type, Set<String> categories) throws NetworkException {
        String server = App.getContext() == null ? null : AppPreferences.getInstance(App.getContext()).getServerAddress();
        if (server == null || server.isEmpty()) {
            throw new NetworkException("No server address for the station board", null);
        }
        String url = Uri.parse(server).buildUpon().appendPath("stationboard").appendPath("board")
                .appendQueryParameter("station", station).appendQueryParameter("type", type.name()).build().toString();
        WebResponse response = new WebClient().get(url);
        if (response == null) {
            throw new NetworkException("Station board of " + station + " not loaded", null);
        }
        if (response.getStatusCode() == 404) {
            return null;
        }
        if (response.getStatusCode() != 200) {
            throw new NetworkException("Station board answered " + response.getStatusCode(), null);
        }
        try {
            JsonObject json = JsonParser.parseString(response.getBody()).getAsJsonObject();
            StationBoard board = new StationBoard();
            board.station = json.get("station").getAsString();
            board.latitude = json.get("latitude").getAsDouble();
            board.longitude = json.get("longitude").getAsDouble();
            board.departures = trains(json.getAsJsonArray("departures"), categories);
            board.arrivals = trains(json.getAsJsonArray("arrivals"), categories);
            return board;
        } catch (JsonParseException | IllegalStateException e) {
            throw new NetworkException("Station board not readable", e);
        }
    }

    /** Null for a list the answer lacks. */
    private static List<StationBoardTrain> trains(JsonArray array, Set<String> categories) {
        if (array == null) {
            return null;
        }
        List<StationBoardTrain> trains = new ArrayList<StationBoardTrain>();
        for (JsonElement element : array) {
            JsonObject item = element.getAsJsonObject();
            StationBoardTrain train = new StationBoardTrain();
            train.category = text(item, "category");
            if (!categories.isEmpty() && !categories.contains(train.category)) {
                continue;
            }
            train.name = text(item, "name");
            train.agency = text(item, "agency");
            train.from = text(item, "from");
            train.to = text(item, "to");
            train.platform = text(item, "platform");
            String time = text(item, "time");
            train.dateTime = time == null ? null : DateTime.parse(time);
            train.delay = item.has("delay") ? item.get("delay").getAsInt() : 0;
            trains.add(train);
        }
        return trains;
    }

    private static String text(JsonObject item, String name) {
        JsonElement value = item.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
