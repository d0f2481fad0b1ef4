/*
 * Shows saved timetables as a list mixing String group titles with TimetableDAO rows, and the
 * class of each item decides its row type. setItems supplies the items together with the sort
 * index the caller used to group them, and getView uses that index to decide whether a row repeats
 * its route. Clicks go only through each row's two buttons, tagged with the row's timetable.
 */
package org.elvarix.orariotreni.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.elvarix.orariotreni.app.activities.SavedTimetablesLoader;
import org.elvarix.orariotreni.db.TimetableDAO;
import org.elvarix.orariotreni.utils.TimeFormatter;
import org.elvarix.treni_lite.R;

/**
 * The saved timetables list: group titles (Strings) and timetable rows. A row's btItem and
 * btDelete carry its TimetableDAO as tag and go to the click listener. Grouped by route
 * a row shows its date only, else its route over its date.
 */
public class SavedTimetablesAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TIMETABLE = 1;

    private final Activity activity;
    private final View.OnClickListener listener;
    private List<Object> items = new ArrayList<>();
    /**
     * Compared with SavedTimetablesLoader.GROUP_ROUTE to hide route titles that the group header
     * already covers.
     */
    private int sortIndex;

    public SavedTimetablesAdapter(Activity activity, View.OnClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setItems(List<Object> items, int sortIndex) {
        // The list is stored as given, with no copy and no null check, so callers must pass a
        // non-null list.
        this.items = items;
        this.sortIndex = sortIndex;
        notifyDataSetChanged();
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a String is treated as a timetable and cast to TimetableDAO in
        // getView.
        return items.get(position) instanceof String ? TYPE_HEADER : TYPE_TIMETABLE;
    }

    /** Rows are clicked through their own buttons, never as list items. */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_HEADER) {
            if (convertView == null) {
                // The header layout's root must itself be a TextView, because it is cast directly.
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_saved_timetable_header, parent, false);
            }
            ((TextView) convertView).setText((String) items.get(position));
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_saved_timetable, parent, false);
            // The listener never changes, so it is attached once per inflated row; the tags below
            // change with each recycled position and are therefore set on every bind.
            convertView.findViewById(R.id.btItem).setOnClickListener(listener);
            convertView.findViewById(R.id.btDelete).setOnClickListener(listener);
        }
        TimetableDAO table = (TimetableDAO) items.get(position);
        convertView.findViewById(R.id.btItem).setTag(table);
        convertView.findViewById(R.id.btDelete).setTag(table);
        TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
        TextView date = (TextView) convertView.findViewById(R.id.tvDate);
        title.setText(table.departure + " - " + table.arrival);
        title.setVisibility(sortIndex == SavedTimetablesLoader.GROUP_ROUTE ? View.GONE : View.VISIBLE);
        // The date goes through TimeFormatter with the boolean set to true; the title above is set
        // even when it is hidden.
        date.setText(TimeFormatter.formatDate(activity, table.date, true));
        return convertView;
    }
}
