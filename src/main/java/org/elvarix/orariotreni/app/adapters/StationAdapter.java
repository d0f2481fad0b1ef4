/*
 * Keeps the list of rows a station list shows: header strings and Station objects, assembled by
 * build from the StarredStation list and the full station list. setShowHeader, setData and the
 * Filter each rebuild the rows and hand them to setRows, which also drops the marked row. The last
 * typed text is kept in query, so a later setData or setShowHeader applies the same narrowing.
 * getView tells the two row kinds apart by getItemViewType, and hides the header rows from clicks
 * through isEnabled.
 */
package org.elvarix.orariotreni.app.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.elvarix.orariotreni.app.db.StarredStation;
import org.elvarix.orariotreni.model.Station;
import org.elvarix.treni_lite.R;

/**
 * The stations to choose from: the user's own first (starred ones, and in the picker also the
 * recently used ones), then all stations in the order given, both groups narrowed by the typed
 * text to names with a word starting with it. A row (btItem) carries its position as tag and the
 * two listeners; the star button (btStarred) of a user's station carries that StarredStation.
 */
public class StationAdapter extends BaseAdapter implements Filterable {
    private final Activity activity;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    private final boolean picker;
    private List<? extends Station> stations;
    /**
     * Starts empty so that the constructor's build works before setData has supplied any starred
     * stations.
     */
    private List<StarredStation> starred = Collections.emptyList();
    /**
     * Mixes header Strings and Station objects; positions used by the list, the tags and selected
     * all index into it.
     */
    private List<Object> rows = new ArrayList<Object>();
    private boolean showHeader;
    private String query = "";
    /**
     * -1 means no row is marked.
     */
    private int selected = -1;

    public StationAdapter(Activity activity, List<? extends Station> stations, View.OnClickListener clickListener,
                          View.OnLongClickListener longClickListener, boolean picker) {
        this.activity = activity;
        // A null list becomes empty so that build can iterate without a check.
        this.stations = stations != null ? stations : Collections.<Station>emptyList();
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.picker = picker;
        // Built with the empty query, so every station is listed until something is typed.
        rows = build(query);
    }

    /** Puts a title row above each group. */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        // Rebuilds with the remembered query so that turning headers on or off keeps the current
        // narrowing.
        setRows(build(query));
    }

    /** New lists, narrowed by the text typed last. */
    public void setData(List<? extends Station> stations, List<StarredStation> starred) {
        this.stations = stations;
        this.starred = starred;
        setRows(build(query));
    }

    private void setRows(List<Object> rows) {
        this.rows = rows;
        // Positions change with a new row list, so an old mark would point at the wrong row.
        selected = -1;
        notifyDataSetChanged();
    }

    private List<Object> build(String query) {
        String key = key(query);
        List<Object> result = new ArrayList<Object>();
        List<Object> own = new ArrayList<Object>();
        for (StarredStation station : starred) {
            // The picker shows every StarredStation, recent ones included; elsewhere only those
            // whose starred flag is set.
            if ((picker || station.starred) && matches(station.name, key)) {
                own.add(station);
            }
        }
        // The own group gets a title only when something in it matched, while the all-stations
        // title below is added even if no station matches.
        if (showHeader && !own.isEmpty()) {
            result.add(activity.getString(R.string.starred_stations));
        }
        result.addAll(own);
        if (showHeader) {
            result.add(activity.getString(R.string.all_stations));
        }
        for (Station station : stations) {
            if (matches(station.name, key)) {
                result.add(station);
            }
        }
        return result;
    }

    /** True when a word of the name starts with the key (both without case and accents). */
    private static boolean matches(String name, String key) {
        // The leading space lets the first word match too. For example, name "Roma Termini" with
        // key "ter" gives " roma termini", which contains " ter", so it matches; key "ermini" does
        // not. An empty key matches everything.
        String words = " " + key(name);
        return key.isEmpty() || words.contains(" " + key);
    }

    private static String key(CharSequence text) {
        // NFD splits an accented letter into its base letter plus a combining mark, and \p{M}
        // removes the marks, so "Forlì" becomes "forli".
        String s = Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // Any run of characters outside a-z and 0-9 becomes one space, so "Reggio-Emilia (AV)"
        // becomes "reggio emilia av" and the key "emilia" matches its second word.
        return s.toLowerCase(Locale.ITALIAN).replaceAll("[^a-z0-9]+", " ").trim();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Android runs performFiltering on a worker thread; the method only builds a new
                // list and leaves rows alone.
                List<Object> list = build(constraint == null ? "" : constraint.toString());
                results.values = list;
                results.count = list.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The text is remembered only once its results are shown on the UI thread, so
                // query always matches the rows on screen.
                query = constraint == null ? "" : constraint.toString();
                // values is the list that performFiltering built.
                setRows((List<Object>) results.values);
            }
        };
    }

    /** Marks the row that a long press picked. */
    public void startSelection(int position) {
        // An index into rows; getSelectedItem checks it against the current size.
        selected = position;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        startSelection(-1);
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
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Header strings are type 0 and stations type 1, so a recycled view is only reused for a
        // row of the same kind.
        return rows.get(position) instanceof Station ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return getItemViewType(position) == 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Object row = rows.get(position);
        if (!(row instanceof Station)) {
            view = view != null ? view : activity.getLayoutInflater().inflate(R.layout.item_section_header, parent, false);
            ((TextView) view).setText(row.toString());
            return view;
        }
        view = view != null ? view : activity.getLayoutInflater().inflate(R.layout.item_station, parent, false);
        TextView item = (TextView) view.findViewById(R.id.btItem);
        item.setText(((Station) row).name);
        // The position tag lets a listener look up the row through getItem.
        item.setTag(position);
        item.setOnClickListener(clickListener);
        item.setOnLongClickListener(longClickListener);
        // 0 clears a highlight that a recycled view may still have from a row that was marked.
        item.setBackgroundResource(position == selected ? R.color.timetable_selected : 0);
        ImageView star = (ImageView) view.findViewById(R.id.btStarred);
        // Only the user's own stations show the star; other rows hide it, so a recycled view shows
        // no stale star.
        if (row instanceof StarredStation) {
            StarredStation station = (StarredStation) row;
            star.setVisibility(View.VISIBLE);
            star.setImageResource(station.starred ? R.drawable.ic_action_starred : R.drawable.ic_action_not_starred);
            star.setTag(station);
            star.setOnClickListener(clickListener);
        } else {
            star.setVisibility(View.GONE);
        }
        return view;
    }
}
