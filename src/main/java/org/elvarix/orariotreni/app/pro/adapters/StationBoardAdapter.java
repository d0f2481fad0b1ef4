/*
 * Keeps one flat list of rows that mixes a HELP marker object with StationBoardTrain items, plus
 * the index of the selected row. Two view types keep recycled help views and train views from
 * crossing over. setItems rebuilds the rows and resets the selection, and removeItem shifts the
 * selection so it follows the same train. Every position, whether in a tag or in selected, is a
 * row index. While the help row shows, the first train is therefore at position 1.
 */
package org.elvarix.orariotreni.app.pro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.elvarix.orariotreni.app.utils.AdBannerManager;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.StationBoard.StationBoardTrain;
import org.elvarix.orariotreni.utils.TimeFormatter;
import org.elvarix.treni_lite.R;
import app.common.util.helpers.Analytics;

/**
 * One list of a station board: the departures (type 1, each train with its destination) or the
 * arrivals (type 2, with its origin). The departures start with a help row until the user
 * dismisses it (preference "stationboard"). A train row hands its listeners the tag
 * {type, position}; the row of the selected train shows activated.
 */
public class StationBoardAdapter extends BaseAdapter implements AdBannerManager.RemovableAdapter {
    private static final String PREF_HELP = "stationboard";
    /** The help row's place among the rows. */
    private static final Object HELP = new Object();

    private final Context context;
    private final int type;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    /**
     * Rows in display order: HELP first when shown, then the trains.
     */
    private final List<Object> rows = new ArrayList<Object>();
    /**
     * Row index of the selected train; -1 means none.
     */
    private int selected = -1;

    public StationBoardAdapter(Context context, int type, List<StationBoardTrain> trains, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.context = context;
        this.type = type;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        setItems(trains);
    }

    /** Shows these trains (none for null) and drops the selection. */
    public void setItems(List<StationBoardTrain> trains) {
        rows.clear();
        selected = -1;
        // Only the departures list gets the help row, and only while the preference is unset or
        // still true.
        if (type == 1 && AppPreferences.getInstance(context).getBoolean(PREF_HELP, true)) {
            rows.add(HELP);
        }
        if (trains != null) {
            rows.addAll(trains);
        }
        notifyDataSetChanged();
    }

    /** Takes a row out, such as the dismissed help row. */
    @Override
    public void removeItem(int position) {
        rows.remove(position);
        // Keeps selected on the same train. Removing the help row at 0 while row 2 is selected
        // moves the selection to 1; removing the selected row itself clears it.
        if (selected == position) {
            selected = -1;
        } else if (selected > position) {
            selected--;
        }
        notifyDataSetChanged();
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        setSelected(-1);
    }

    /** The selected train, null when none is. */
    public StationBoardTrain getSelectedItem() {
        // The cast assumes selected names a train row; a selected help row would not cast.
        return selected < 0 ? null : (StationBoardTrain) rows.get(selected);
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
        // Type 1 for the help row and 0 for trains, within the two types declared above, so a
        // convertView always comes from the same kind of row.
        return rows.get(position) == HELP ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (rows.get(position) == HELP) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_station_board_help, parent, false);
            }
            View ok = convertView.findViewById(R.id.btHelpOk);
            // The OK button's tag is a plain Integer position, unlike the int[] on train rows, so
            // the shared click listener can tell the two kinds of tap apart by tag type.
            ok.setTag(position);
            ok.setOnClickListener(clickListener);
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_station_board, parent, false);
        }
        StationBoardTrain train = (StationBoardTrain) rows.get(position);
        View item = convertView.findViewById(R.id.vItem);
        // The {type, position} tag lets one listener serve both boards. The first departure is {1,
        // 1} while the help row is shown and {1, 0} once it is gone.
        item.setTag(new int[]{type, position});
        item.setOnClickListener(clickListener);
        item.setOnLongClickListener(longClickListener);
        // Set on every bind, because a recycled view may still be activated from another row.
        item.setActivated(position == selected);
        ((TextView) convertView.findViewById(R.id.tvTime)).setText(TimeFormatter.formatTime(train.dateTime));
        TextView name = (TextView) convertView.findViewById(R.id.tvTrain);
        name.setText(train.category + " " + train.name);
        name.setTextColor(Analytics.getCategoryColor(train.category));
        ((TextView) convertView.findViewById(R.id.tvStation)).setText(type == 1 ? train.to : train.from);
        ((TextView) convertView.findViewById(R.id.tvPlatform)).setText(train.platform);
        ((TextView) convertView.findViewById(R.id.tvDelay)).setText(train.delay > 0 ? context.getString(R.string.stationboard_delay, train.delay) : "");
        return convertView;
    }
}
