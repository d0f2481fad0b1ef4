/*
 * Turns a choice in a route stop's popup into an outgoing intent. Each call reads the Stop from
 * the popup's tag and the train from the fragment, decides once whether the stop is an arrival,
 * and either opens a share chooser or starts the alarm intent, catching the case where no app
 * answers it.
 */
package org.elvarix.orariotreni.app.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import org.elvarix.orariotreni.app.utils.AdBannerManager;
import org.elvarix.orariotreni.app.views.ContextMenuPopup;
import org.elvarix.orariotreni.app.views.DetailsMenuListener;
import org.elvarix.orariotreni.model.Stop;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.treni_lite.R;

/**
 * The popup of a stop of the route (its tag: the Stop). 0 shares when the train leaves the stop
 * (arrives, at the last stop); 1 hands the same to the alarm editor, or tells that no app takes
 * alarms.
 */
class MenuActionHandler implements DetailsMenuListener {
    private final TrainRouteFragment fragment;

    MenuActionHandler(TrainRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMenuAction(ContextMenuPopup popup, int action) {
        Stop stop = (Stop) popup.getTag();
        Train train = fragment.getTrain();
        Activity activity = fragment.getActivity();
        // A stop without a departure time counts as an arrival: a last stop with only arrivalTime
        // "18:05" gives arrival true and time "18:05". The share text and the alarm extras both
        // follow this flag.
        boolean arrival = stop.departureTime == null;
        String time = arrival ? stop.arrivalTime : stop.departureTime;
        if (action == 0) {
            String text = activity.getString(arrival ? R.string.share_stop_arrival : R.string.share_stop_departure,
                    train.toShortString(), stop.station, time);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        } else if (action == 1) {
            Intent intent = new Intent("org.example.orariotreni.ADD_ALARM");
            intent.putExtra("name", train.name);
            intent.putExtra("category", train.category);
            intent.putExtra("agency", train.agency);
            // Only one of the two time keys and one of the two station keys is ever set, so the
            // receiver must check which pair is present.
            intent.putExtra(arrival ? "arr_time" : "dep_time", time);
            intent.putExtra(arrival ? "arr_station" : "dep_station", stop.station);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                AdBannerManager.showAlarmUnavailable(activity);
            }
        }
    }
}
