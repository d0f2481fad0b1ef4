package org.elvarix.orariotreni.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.elvarix.orariotreni.app.db.RecentSearch;
import org.elvarix.orariotreni.app.db.StarredStation;
import org.elvarix.orariotreni.app.db.StarredTrain;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.orariotreni.utils.TimeFormatter;
import org.joda.time.DateTime;
import org.elvarix.treni_lite.R;

/**
 * The rows below the timetable search form (recent and starred searches, starred trains and
 * stations, each group under its header) or, built with solutions, the rows of a timetable: one
 * row per train, the first of each solution with its provider, duration and price. A row (id
 * vItem) carries its position as tag and the two listeners; a solution's menu button (btMenu,
 * full version only) carries the solution's first trip.
 */
public class TimetableAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;
    private static final int TYPE_STATUS = 2;
    private static final int TYPE_LOADING = 3;
    /** The rows after the items: a note with the support button, and the loading indicator. */
    private static final Object STATUS = new Object();
    private static final Object LOADING = new Object();

    private final Activity activity;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    private final List<Object> rows = new ArrayList<Object>();
    private List<Object> items;
    private boolean showDate;
    private int timeFormat = 24;
    private boolean fullVersion;
    private Timetable.Provider provider;
    private boolean showStatus = true;
    private boolean showLoading = true;
    private int selected = -1;

    /** The recent and starred lists of the search form; setData fills them. */
    public TimetableAdapter(Activity activity, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.activity = activity;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    /**
     * A timetable: items holds Solutions and headers (any other object, shown by toString).
     * showDate adds the day to each solution's first row, timeFormat is 24 or 12, and a provider
     * other than null lists only that provider's solutions.
     */
    public TimetableAdapter(Activity activity, View.OnClickListener clickListener, View.OnLongClickListener longClickListener,
                            List<Object> items, boolean showDate, int timeFormat, boolean fullVersion, Timetable.Provider provider) {
        this(activity, clickListener, longClickListener);
        this.items = items;
        this.showDate = showDate;
        this.timeFormat = timeFormat;
        this.fullVersion = fullVersion;
        this.provider = provider;
        buildTimetable();
    }

    /**
     * Lists the searches (starred ones under their own header when showStarredSearches is set,
     * else all as recent ones), then the trains and the stations; empty groups have no header.
     */
    public void setData(List<RecentSearch> searches, boolean showStarredSearches, List<StarredTrain> trains, List<StarredStation> stations) {
        List<Object> starred = new ArrayList<Object>();
        List<Object> recent = new ArrayList<Object>();
        for (RecentSearch search : searches) {
            (showStarredSearches && search.starred ? starred : recent).add(search);
        }
        rows.clear();
        addGroup(R.string.starred_searches, starred);
        addGroup(R.string.recent_searches, recent);
        addGroup(R.string.starred_trains, new ArrayList<Object>(trains));
        addGroup(R.string.starred_stations, new ArrayList<Object>(stations));
        selected = -1;
        notifyDataSetChanged();
    }

    private void addGroup(int titleRes, List<Object> group) {
        if (!group.isEmpty()) {
            rows.add(activity.getString(titleRes));
            rows.addAll(group);
        }
    }

    private void buildTimetable() {
        rows.clear();
        for (Object item : items) {
            if (item instanceof Solution) {
                Solution solution = (Solution) item;
                if (provider == null || provider == solution.provider) {
                    rows.addAll(solution.trips);
                }
            } else {
                rows.add(item);
            }
        }
        if (showStatus) {
            rows.add(STATUS);
        }
        if (showLoading) {
            rows.add(LOADING);
        }
        notifyDataSetChanged();
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
        buildTimetable();
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        buildTimetable();
    }

    /** Marks the row, e.g. while an action mode works on it. */
    public void select(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        select(-1);
    }

    /** The item of the marked row, or null. */
    public Object getSelectedItem() {
        return selected >= 0 && selected < rows.size() ? rows.get(selected) : null;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        if (row == STATUS) {
            return TYPE_STATUS;
        } else if (row == LOADING) {
            return TYPE_LOADING;
        }
        return row instanceof RecentSearch || row instanceof StarredTrain || row instanceof StarredStation || row instanceof Trip ? TYPE_ROW : TYPE_HEADER;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ROW;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        Object row = rows.get(position);
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                view = view != null ? view : inflater.inflate(R.layout.item_section_header, parent, false);
                ((TextView) view).setText(row.toString());
                return view;
            case TYPE_STATUS:
                view = view != null ? view : inflater.inflate(R.layout.item_timetable_status, parent, false);
                view.findViewById(R.id.btSupport).setOnClickListener(clickListener);
                return view;
            case TYPE_LOADING:
                return view != null ? view : inflater.inflate(R.layout.item_loading, parent, false);
        }
        view = view != null ? view : inflater.inflate(R.layout.item_timetable, parent, false);
        View item = view.findViewById(R.id.vItem);
        item.setTag(position);
        item.setOnClickListener(clickListener);
        item.setOnLongClickListener(longClickListener);
        item.setBackgroundResource(position == selected ? R.color.timetable_selected : 0);
        String info = null;
        View menu = view.findViewById(R.id.btMenu);
        menu.setVisibility(View.GONE);
        if (row instanceof Trip) {
            Trip trip = (Trip) row;
            setText(view, R.id.tvTitle, time(trip.departureTime) + " – " + time(trip.arrivalTime) + (trip.train != null ? "   " + trip.train.toShortString() : ""));
            setText(view, R.id.tvSubtitle, trip.from + " → " + trip.to);
            Solution solution = solutionOf(trip);
            if (solution != null) {
                info = (showDate ? TimeFormatter.formatDate(activity, trip.departureTime, false) + " · " : "")
                        + solution.provider + (solution.duration != null ? " · " + solution.duration : "")
                        + (solution.price != null ? " · " + solution.price : "");
                if (fullVersion) {
                    menu.setVisibility(View.VISIBLE);
                    menu.setTag(trip);
                    menu.setOnClickListener(clickListener);
                }
            }
        } else if (row instanceof RecentSearch) {
            RecentSearch search = (RecentSearch) row;
            setText(view, R.id.tvTitle, search.departure + " → " + search.arrival);
            DateTime at = new DateTime(search.dateTime);
            info = search.type == RecentSearch.TYPE_TIME ? TimeFormatter.formatTime(at)
                    : search.type == RecentSearch.TYPE_DATETIME ? TimeFormatter.formatDate(activity, at, false) + " " + TimeFormatter.formatTime(at) : null;
            setText(view, R.id.tvSubtitle, null);
        } else if (row instanceof StarredTrain) {
            StarredTrain train = (StarredTrain) row;
            setText(view, R.id.tvTitle, train.title != null && !train.title.isEmpty() ? train.title : train.toShortString());
            setText(view, R.id.tvSubtitle, train.stops != null && !train.stops.isEmpty()
                    ? train.stops.get(0).station + " → " + train.stops.get(train.stops.size() - 1).station : null);
        } else {
            setText(view, R.id.tvTitle, ((StarredStation) row).name);
            setText(view, R.id.tvSubtitle, null);
        }
        setText(view, R.id.tvInfo, info);
        return view;
    }

    /** The solution whose first trip this is; null for a later trip of a solution. */
    private Solution solutionOf(Trip trip) {
        for (Object item : items) {
            if (item instanceof Solution && !((Solution) item).trips.isEmpty() && ((Solution) item).trips.get(0) == trip) {
                return (Solution) item;
            }
        }
        return null;
    }

    private String time(DateTime time) {
        return time == null ? "" : time.toString(timeFormat == 12 ? "h:mm a" : "HH:mm");
    }

    private static void setText(View row, int id, String text) {
        TextView view = (TextView) row.findViewById(id);
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
