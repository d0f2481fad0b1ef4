/*
 * Lists starred and recent trains with a star toggle and at most one highlighted row. The
 * selection is held as a position: -1 means none, and setItems resets it because positions from
 * the old list mean nothing in the new one. Listeners are attached once when a row is inflated,
 * while tags, highlight, star icon and text are reset on every bind, since rows are recycled
 * between positions.
 */
package org.elvarix.orariotreni.app.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.elvarix.orariotreni.app.db.StarredTrain;
import org.elvarix.treni_lite.R;

/**
 * The starred and recent trains of the train search: title (or category and number) over the
 * stored route. A row's vItem (tag: its position) goes to both listeners, btStarred (tag: the
 * StarredTrain) to the click listener. One row can be selected (the contextual actions' train).
 */
public class StarredTrainsAdapter extends BaseAdapter {
    private final Activity activity;
    private final View.OnClickListener listener;
    private final View.OnLongClickListener longListener;
    private List<StarredTrain> items;
    /**
     * Holds a list position, not a train, so it becomes stale if the list changes without
     * setItems.
     */
    private int selected = -1;

    public StarredTrainsAdapter(Activity activity, List<StarredTrain> items, View.OnClickListener listener, View.OnLongClickListener longListener) {
        this.activity = activity;
        this.items = items != null ? items : new ArrayList<StarredTrain>();
        this.listener = listener;
        this.longListener = longListener;
    }

    public void setItems(List<StarredTrain> items) {
        // No null check here, unlike the constructor, so a null list fails on the next getCount.
        this.items = items;
        selected = -1;
        notifyDataSetChanged();
    }

    /** The selected train, or null. */
    public StarredTrain getSelectedItem() {
        // The bounds check makes any out-of-range value, including -1, give null.
        return selected >= 0 && selected < items.size() ? items.get(selected) : null;
    }

    public void setSelectedPosition(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        setSelectedPosition(-1);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are clicked only through vItem and the star button, never as list items.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_starred_train, parent, false);
            view.findViewById(R.id.vItem).setOnClickListener(listener);
            view.findViewById(R.id.vItem).setOnLongClickListener(longListener);
            view.findViewById(R.id.btStarred).setOnClickListener(listener);
        }
        StarredTrain train = items.get(position);
        View row = view.findViewById(R.id.vItem);
        // The position tag tells both listeners which row was pressed; the star instead carries
        // the StarredTrain.
        row.setTag(position);
        row.setBackgroundColor(position == selected ? ContextCompat.getColor(activity, R.color.route_selected) : Color.TRANSPARENT);
        ImageView star = (ImageView) view.findViewById(R.id.btStarred);
        star.setTag(train);
        star.setImageResource(train.starred ? R.drawable.ic_action_starred : R.drawable.ic_action_not_starred);
        // An empty or null title falls back to the train's short string.
        String title = train.title != null && !train.title.isEmpty() ? train.title : train.toShortString();
        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        String route = train.agency;
        if (train.stops != null && !train.stops.isEmpty()) {
            // The route runs from the first to the last stored stop; with a single stop both ends
            // name it, as "A - A". With no stops the agency is shown instead, which may be null.
            route = train.stops.get(0).station + " - " + train.stops.get(train.stops.size() - 1).station;
        }
        ((TextView) view.findViewById(R.id.tvText)).setText(route);
        return view;
    }
}
