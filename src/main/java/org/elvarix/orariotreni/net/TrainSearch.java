package org.elvarix.orariotreni.net;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elvarix.orariotreni.model.Train;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Client of the train-status service: the runs of a train number on a day, each with its stops,
 * times, platforms and realtime state. The code names no address for it: it is the server address
 * setting's, GET {server}/trainstatus/train?name=N&date=yyyy-MM-dd[&agency=A][&from=S][&to=S],
 * answering JSON {"trains": [...]} with the fields of Train, Stop and Realtime, or {"error": code}.
 */
public class TrainSearch {

    static final String HOST = "trainstatus";
    private static final DateTimeFormatter DATE = DateTimeFormat.forPattern("yyyy-MM-dd");
    private static final Gson GSON = new Gson();

    private String from;
    private String to;

    /** A new search, for any route until from and to narrow it. */
    public static TrainSearch getInstance() {
        return new TrainSearch();
    }

    /** Only runs that stop at this station (null: any). */
    public TrainSearch from(String station) {
        from = station;
        return this;
    }

    /** Only runs that stop at this station, after the from station (null: any). */
    public TrainSearch to(String station) {
        to = station;
        return this;
    }

    /**
     * The runs of train name on the day of date (today when null), only agency's when it is
     * given. Never empty: no run is a TrainSearchException with code 404; no answer (or no server
     * address) a NetworkException.
     */
    public List<Train> search(String agency, String name, DateTime date) throws TrainSearchException, NetworkException {
        Uri.Builder url = NewsClient.service(HOST).appendPath("train")
                .appendQueryParameter("name", name)
                .appendQueryParameter("date", DATE.print(date != null ? date : new DateTime()));
        if (agency != null) {
            url.appendQueryParameter("agency", agency);
        }
        if (from != null) {
            url.appendQueryParameter("from", from);
        }
        if (to != null) {
            url.appendQueryParameter("to", to);
        }
        WebResponse response = new WebClient().get(url.build().toString());
        if (response == null) {
            throw new NetworkException("Train " + name + " not loaded", null);
        }
        Train[] trains;
        try {
            JsonObject json = JsonParser.parseString(response.getBody()).getAsJsonObject();
            if (json.has("error")) {
                throw new TrainSearchException(json.get("error").getAsInt());
            }
            trains = GSON.fromJson(json.get("trains"), Train[].class);
        } catch (JsonParseException | IllegalStateException e) {
            throw new TrainSearchException(1003);
        }
        if (trains == null || trains.length == 0) {
            throw new TrainSearchException(404);
        }
        return new ArrayList<Train>(Arrays.asList(trains));
    }
}
