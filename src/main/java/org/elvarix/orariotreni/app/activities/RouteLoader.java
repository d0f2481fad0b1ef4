package org.elvarix.orariotreni.app.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import org.elvarix.orariotreni.app.db.StarredTrain;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.orariotreni.net.NetworkException;
import org.elvarix.orariotreni.net.TrainSearch;
import org.elvarix.orariotreni.net.TrainSearchException;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Loads the train of the route screen from the screen's arguments. A saved trip ("offline" with
 * "trip") comes as it was stored, with no network. Otherwise the train-status service is asked
 * for the run they name: a trip of a solution ("trip": its train, stations and departure day),
 * a starred train ("starredTrain", its id), or "name" with the optional "agency", "from", "to" and
 * "departureDate"/"arrivalDate" (dd/MM/yyyy, the station board's); lacking a name, the shared
 * link under "data" (http://railinfo.example/treno/[agency/]name).
 */
public class RouteLoader extends AsyncTaskLoader<TrainRouteResult> {
    private final Bundle args;

    public RouteLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public TrainRouteResult loadInBackground() {
        TrainRouteResult result = new TrainRouteResult();
        Trip trip = args.getParcelable("trip");
        if (args.getBoolean("offline") && trip != null) {
            result.train = trip.train;
            result.train.realtime = trip.realtime;
            return result;
        }
        String name = args.getString("name");
        String agency = args.getString("agency");
        String from = args.getString("from");
        String to = args.getString("to");
        String day = args.getString("departureDate", args.getString("arrivalDate"));
        DateTime date = day != null ? DateTimeFormat.forPattern("dd/MM/yyyy").parseDateTime(day) : null;
        if (trip != null) {
            name = trip.train.name;
            agency = trip.train.agency;
            from = trip.from;
            to = trip.to;
            date = trip.departureTime;
        } else if (args.containsKey("starredTrain")) {
            StarredTrain starred = StarredTrain.load(getContext(), args.getLong("starredTrain"));
            name = starred.name;
            agency = starred.agency;
        } else if (name == null && args.getString("data") != null) {
            List<String> path = Uri.parse(args.getString("data")).getPathSegments();
            name = path.get(path.size() - 1);
            agency = path.size() > 2 ? path.get(path.size() - 2) : null;
        }
        try {
            result.trains = TrainSearch.getInstance().from(from).to(to).search(agency, name, date);
            if (result.trains.size() == 1) {
                result.train = result.trains.get(0);
            }
        } catch (TrainSearchException e) {
            result.errorCode = e.getErrorCode();
        } catch (NetworkException e) {
            result.connectionError = true;
        }
        return result;
    }
}
