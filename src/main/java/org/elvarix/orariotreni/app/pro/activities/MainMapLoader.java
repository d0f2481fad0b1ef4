package org.elvarix.orariotreni.app.pro.activities;

import android.content.Context;
import android.graphics.Color;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.elvarix.orariotreni.app.data.NearbyStations;
import org.elvarix.orariotreni.model.Route;
import org.elvarix.orariotreni.utils.RawResourceReader;
import org.elvarix.treni_lite.R;

/**
 * Loads the main map's data: the stations of the app's station list and the railway lines the app
 * ships (raw main_map_routes: a JSON array of lines, each with "important", an optional "color"
 * "#rrggbb" and its "points" as [latitude, longitude] pairs).
 */
class MainMapLoader extends ResultLoader<MainMapData> {

    MainMapLoader(Context context) {
        super(context);
    }

    @Override
    public MainMapData loadInBackground() {
        MainMapData data = new MainMapData();
        data.stations = NearbyStations.load(getContext());
        data.routes = new ArrayList<Route>();
        for (JsonElement element : JsonParser.parseString(RawResourceReader.read(getContext(), R.raw.main_map_routes)).getAsJsonArray()) {
            JsonObject line = element.getAsJsonObject();
            Route route = new Route();
            route.important = line.get("important").getAsBoolean();
            route.color = line.has("color") ? Color.parseColor(line.get("color").getAsString()) : 0;
            for (JsonElement p : line.getAsJsonArray("points")) {
                Route.RoutePoint point = new Route.RoutePoint();
                point.latitude = p.getAsJsonArray().get(0).getAsDouble();
                point.longitude = p.getAsJsonArray().get(1).getAsDouble();
                route.points.add(point);
            }
            data.routes.add(route);
        }
        return data;
    }
}
