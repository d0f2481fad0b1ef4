/*
 * Renders each search solution as one row: departure and arrival times, duration, price, a summary
 * of provider and transfers, the trains, and the action buttons. The fastest solution and the trip
 * chosen with a long press are kept as state. setItems and select update that state, and every
 * setter calls notifyDataSetChanged so the visible rows are rebuilt with it. Every item must be a
 * Solution with at least one Trip, because getView casts each item and reads its first and last
 * trip.
 */
package org.elvarix.orariotreni.app.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.orariotreni.utils.TimeFormatter;
import org.elvarix.treni_lite.R;

/**
 * The rows of the search results, one for each solution: times, duration, transfers, price and
 * provider, with its trains on one line (compact rows) or one line for each train (detailed rows).
 * Buy is offered where the app sells the ticket (on a return leg only from the outward's
 * provider), Return on the outward leg of a round trip. The click listener tells the views by id:
 * R.id.vItem (tag: position), R.id.vTrip (tag: Trip), R.id.btBuy, R.id.btReturn and R.id.btMenu
 * (tag: Solution); rows and trains take long presses when actions are on.
 */
public class ResultsAdapter extends BaseAdapter {
    /**
     * Values for rowType: compact rows put all trains on one text line, detailed rows add a
     * clickable line for each trip.
     */
    public static final int ROW_COMPACT = 0;
    public static final int ROW_DETAILED = 1;

    private final Activity activity;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    private final boolean showReturn;
    private final boolean showActions;
    private final Timetable.SolutionsType solutionsType;
    /**
     * Never null once set: setItems swaps a null list for an empty one.
     */
    private List<?> items;
    private int rowType;
    /**
     * Null (the default) puts no provider limit on the Buy button.
     */
    private Timetable.Provider outwardProvider;
    /**
     * Compared by identity, both against each trip line and through solution.trips.contains for
     * the whole row.
     */
    private Trip selected;
    /** The quickest solution, marked when the search asked for the fastest ones. */
    private Solution fastest;

    public ResultsAdapter(Activity activity, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, List<?> items,
                          boolean showReturn, int rowType, boolean showActions, Timetable.SolutionsType solutionsType) {
        this.activity = activity;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.showReturn = showReturn;
        this.rowType = rowType;
        this.showActions = showActions;
        this.solutionsType = solutionsType;
        setItems(items);
    }

    /** On the return leg: only this provider's solutions can be bought with the outward one. */
    public void setOutwardProvider(Timetable.Provider provider) {
        outwardProvider = provider;
        notifyDataSetChanged();
    }

    public void setItems(List<?> items) {
        this.items = items == null ? new ArrayList<>() : items;
        fastest = null;
        if (solutionsType == Timetable.SolutionsType.FASTEST) {
            for (Object item : this.items) {
                // The strict < keeps the earlier of two equal durations. For example, with
                // solutions of 90, 75 and 75 minutes, the first 75-minute one is marked.
                if (item instanceof Solution && (fastest == null || durationMillis((Solution) item) < durationMillis(fastest))) {
                    fastest = (Solution) item;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
        notifyDataSetChanged();
    }

    /** The train chosen with a long press, null when none. */
    public Object getSelectedItem() {
        return selected;
    }

    public void select(Trip trip) {
        selected = trip;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        select(null);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.item_solution, parent, false);
        Solution solution = (Solution) items.get(position);
        Trip first = solution.trips.get(0);
        Trip last = solution.trips.get(solution.trips.size() - 1);
        row.setTag(position);
        row.setOnClickListener(clickListener);
        row.setOnLongClickListener(showActions ? longClickListener : null);
        // A row is highlighted when any of its trips is the selected one; with nothing selected,
        // contains(null) matches no non-null trip.
        row.setBackgroundColor(solution.trips.contains(selected) ? ContextCompat.getColor(activity, R.color.results_selected) : Color.TRANSPARENT);

        text(row, R.id.tvTimes, TimeFormatter.formatTime(first.departureTime) + " → " + TimeFormatter.formatTime(last.arrivalTime));
        text(row, R.id.tvDuration, solution.duration);
        text(row, R.id.tvPrice, TextUtils.isEmpty(solution.price) ? "" : activity.getString(R.string.results_price, solution.price));
        // One trip means no transfers. For example, three trips give changes = 2, and the plural
        // string receives 2 both to pick its form and to format it.
        int changes = solution.trips.size() - 1;
        String summary = solution.provider + " · " + (changes == 0 ? activity.getString(R.string.results_direct)
                : activity.getResources().getQuantityString(R.plurals.results_changes, changes, changes));
        // Identity comparison, so only the exact instance found in setItems gets the fastest
        // label.
        text(row, R.id.tvSummary, solution == fastest ? summary + " · " + activity.getString(R.string.results_fastest) : summary);

        StringBuilder trains = new StringBuilder();
        ViewGroup lines = (ViewGroup) row.findViewById(R.id.llTrips);
        // Recycled rows still hold the trip lines of their previous solution, so these are cleared
        // before any are added.
        lines.removeAllViews();
        for (Trip trip : solution.trips) {
            // The compact text is built in both row types, but it is hidden below when rows are
            // detailed.
            trains.append(trains.length() > 0 ? " › " : "").append(trip.train.toShortString());
            if (rowType == ROW_DETAILED) {
                TextView line = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_solution_trip, lines, false);
                line.setText(TimeFormatter.formatTime(trip.departureTime) + " " + trip.from + " → " + TimeFormatter.formatTime(trip.arrivalTime)
                        + " " + trip.to + " · " + trip.train.toShortString());
                line.setTag(trip);
                line.setOnClickListener(clickListener);
                line.setOnLongClickListener(showActions ? longClickListener : null);
                line.setBackgroundColor(trip == selected ? ContextCompat.getColor(activity, R.color.results_selected) : Color.TRANSPARENT);
                lines.addView(line);
            }
        }
        text(row, R.id.tvTrains, trains.toString());
        row.findViewById(R.id.tvTrains).setVisibility(rowType == ROW_DETAILED ? View.GONE : View.VISIBLE);
        lines.setVisibility(rowType == ROW_DETAILED ? View.VISIBLE : View.GONE);

        // Buy shows when the solution can be bought and either no outward provider is set or it is
        // the same one (compared with ==).
        button(row, R.id.btBuy, solution, solution.buyable && (outwardProvider == null || outwardProvider == solution.provider));
        button(row, R.id.btReturn, solution, showReturn);
        button(row, R.id.btMenu, solution, showActions);
        return row;
    }

    private void button(View row, int id, Solution solution, boolean shown) {
        View button = row.findViewById(id);
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        // Every button is tagged with the Solution and shares the click listener, which tells
        // buttons apart by view id.
        button.setTag(solution);
        button.setOnClickListener(clickListener);
    }

    private static void text(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    private static long durationMillis(Solution solution) {
        // Measured from the first trip's departure to the last trip's arrival, so waits between
        // trains count toward the total.
        return solution.trips.get(solution.trips.size() - 1).arrivalTime.getMillis() - solution.trips.get(0).departureTime.getMillis();
    }
}
