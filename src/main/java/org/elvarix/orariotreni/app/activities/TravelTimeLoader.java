/*
 * Keeps one travel-time answer per loader. onStartLoading either hands back the kept answer or
 * starts loadInBackground on a worker thread. deliverResult stores each answer and marks it
 * loaded, so later starts skip the network.
 */
package org.elvarix.orariotreni.app.activities;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.AsyncTaskLoader;

import org.elvarix.orariotreni.model.Station;
import org.elvarix.orariotreni.net.TimetableClient;
import org.elvarix.orariotreni.net.model.TravelTimeResponse;

import retrofit.RetrofitError;

/**
 * Asks the timetable service how long the way from a place to a station takes when leaving at a
 * time (ISO text); null when it cannot tell.
 */
public class TravelTimeLoader extends AsyncTaskLoader<TravelTimeResponse> {
    private final Station station;
    private final Location location;
    private final String dateTime;
    /**
     * response and loaded together hold the last delivered answer; loaded is needed because null
     * is itself a valid result and must not cause a new request.
     */
    private TravelTimeResponse response;
    private boolean loaded;

    public TravelTimeLoader(Context context, Station station, Location location, String dateTime) {
        super(context);
        this.station = station;
        this.location = location;
        this.dateTime = dateTime;
    }

    @Override
    protected void onStartLoading() {
        if (loaded) {
            deliverResult(response);
        } else {
            forceLoad();
        }
    }

    @Override
    public TravelTimeResponse loadInBackground() {
        TimetableClient.Api api = TimetableClient.create(getContext());
        // Without a client there is no answer, so this returns null just like a failed call.
        if (api == null) {
            return null;
        }
        try {
            return api.travelTime(location.getLatitude(), location.getLongitude(), station.latitude, station.longitude, dateTime);
        } catch (RetrofitError e) {
            return null;
        }
    }

    @Override
    public void deliverResult(TravelTimeResponse data) {
        response = data;
        loaded = true;
        super.deliverResult(data);
    }
}
