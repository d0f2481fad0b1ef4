/*
 * Shows one row per Train of the given list in the platform's two-line list layout. The upper line
 * is the train's short form, plus its agency when one is set. The lower line is the route, from
 * the first stop's departure to the last stop's arrival. The list is shown as given, and each
 * position serves as its item id.
 */
package org.elvarix.orariotreni.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.elvarix.orariotreni.model.Stop;
import org.elvarix.orariotreni.model.Train;

/**
 * The trains of one number to choose from: each with its agency, and its first and last stop
 * with their times.
 */
public class TrainChooserAdapter extends BaseAdapter {
    private final Context context;
    private final List<Train> trains;

    public TrainChooserAdapter(Context context, List<Train> trains) {
        this.context = context;
        this.trains = trains;
    }

    @Override
    public int getCount() {
        return trains.size();
    }

    @Override
    public Object getItem(int position) {
        return trains.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already holds both text lines, so it is filled again rather than
        // inflated anew.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        Train train = trains.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(train.toShortString() + (train.agency != null ? " - " + train.agency : ""));
        // When stops is null or empty, the route stays empty and the second line is blank.
        String route = "";
        if (train.stops != null && !train.stops.isEmpty()) {
            Stop first = train.stops.get(0);
            Stop last = train.stops.get(train.stops.size() - 1);
            route = first.departureTime + " " + first.station + " - " + last.arrivalTime + " " + last.station;
        }
        ((TextView) view.findViewById(android.R.id.text2)).setText(route);
        return view;
    }
}
