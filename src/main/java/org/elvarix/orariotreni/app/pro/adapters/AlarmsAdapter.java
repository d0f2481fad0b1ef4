/*
 * Builds one grid cell per AlarmSectionItem, and on every getView empties the cell's row container
 * and refills it with a freshly inflated row per alarm. A recycled card therefore never keeps rows
 * from the section it showed before. The listener gets the clicked view itself, whether the row
 * body or the menu button, and can read the alarm from that view's tag.
 */
package org.elvarix.orariotreni.app.pro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.elvarix.treni_lite.R;

/**
 * The cells of the alarms grid, one card per section with a row per alarm. A row and its menu
 * button carry the AlarmItem as tag and go to the listener.
 */
public class AlarmsAdapter extends BaseAdapter {
    private final Context context;
    private final List<AlarmSectionItem> sections;
    private final View.OnClickListener listener;

    public AlarmsAdapter(Context context, List<AlarmSectionItem> sections, View.OnClickListener listener) {
        this.context = context;
        this.sections = sections;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The sections have no ids of their own, so the position stands in as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View card = convertView != null ? convertView : inflater.inflate(R.layout.item_alarm_section, parent, false);
        AlarmSectionItem section = sections.get(position);
        ((TextView) card.findViewById(R.id.tvTitle)).setText(section.title);
        ViewGroup rows = (ViewGroup) card.findViewById(R.id.vAlarms);
        // A recycled card still holds the previous section's rows; without clearing, the new rows
        // would pile up after them.
        rows.removeAllViews();
        for (AlarmItem alarm : section.alarms) {
            // Rows are inflated anew on each bind, so a card costs one inflation per alarm.
            // Inflating with rows as parent but not attaching gives each row the container's
            // layout params.
            View row = inflater.inflate(R.layout.item_alarm, rows, false);
            ((TextView) row.findViewById(R.id.tvTime)).setText(alarm.time);
            ((TextView) row.findViewById(R.id.tvTrain)).setText(alarm.category + " " + alarm.name);
            ((TextView) row.findViewById(R.id.tvStation)).setText(alarm.station);
            View item = row.findViewById(R.id.vItem);
            item.setTag(alarm);
            item.setOnClickListener(listener);
            View menu = row.findViewById(R.id.btMenu);
            menu.setTag(alarm);
            menu.setOnClickListener(listener);
            rows.addView(row);
        }
        return card;
    }
}
