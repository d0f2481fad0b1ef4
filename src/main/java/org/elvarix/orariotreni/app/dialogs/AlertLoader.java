package org.elvarix.orariotreni.app.dialogs;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.orariotreni.net.NetworkException;
import org.elvarix.orariotreni.net.TrainSearch;
import org.elvarix.orariotreni.net.TrainSearchException;

/**
 * Reads the realtime state of a trip's train again from the train-status service (its run on the
 * trip's day, between the trip's stations). True when it was read, and then the trip holds it;
 * false when the service could not tell, and the trip keeps the state it had.
 */
public class AlertLoader extends AsyncTaskLoader<Boolean> {
    private final Trip trip;

    public AlertLoader(Context context, Trip trip) {
        super(context);
        this.trip = trip;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Boolean loadInBackground() {
        try {
            List<Train> trains = TrainSearch.getInstance().from(trip.from).to(trip.to).search(trip.train.agency, trip.train.name, trip.departureTime);
            if (trains.size() != 1) {
                return false;
            }
            trip.realtime = trains.get(0).realtime;
            return true;
        } catch (TrainSearchException | NetworkException e) {
            return false;
        }
    }
}
