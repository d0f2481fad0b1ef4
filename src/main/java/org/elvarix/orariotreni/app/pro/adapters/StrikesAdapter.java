/*
 * Binds each Strike to a possibly recycled row. Every state-dependent property is set on each
 * bind: the strike-through flag, the guaranteed line and the status line with its visibility.
 * Nothing from the previous strike is left behind. The static period method builds the span text
 * and prints the end date only when it falls on another calendar day than the start.
 */
package org.elvarix.orariotreni.app.pro.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.joda.time.DateTime;

import java.util.List;

import org.elvarix.orariotreni.model.Strike;
import org.elvarix.orariotreni.utils.TimeFormatter;
import org.elvarix.treni_lite.R;

/**
 * The rows of the strikes list: title, period, who and where, the guaranteed bands and whether
 * it was deferred or revoked (a revoked title is struck through). The menu button carries the
 * Strike as tag and goes to menuListener; a row tap goes to rowListener.
 */
public class StrikesAdapter extends BaseAdapter {
    private final Context context;
    private final List<Strike> strikes;
    private final View.OnClickListener menuListener;
    private final View.OnClickListener rowListener;

    public StrikesAdapter(Context context, List<Strike> strikes, View.OnClickListener menuListener, View.OnClickListener rowListener) {
        this.context = context;
        this.strikes = strikes;
        this.menuListener = menuListener;
        this.rowListener = rowListener;
    }

    @Override
    public int getCount() {
        return strikes.size();
    }

    @Override
    public Object getItem(int position) {
        return strikes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The strike's own id is used, so the id follows the strike rather than its position in
        // the list.
        return strikes.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_strike, parent, false);
        Strike strike = strikes.get(position);
        TextView title = (TextView) row.findViewById(R.id.tvTitle);
        title.setText(strike.title);
        // The flag is set or cleared explicitly each time; otherwise a row recycled from a revoked
        // strike would keep the line through the title.
        title.setPaintFlags(strike.revoked ? title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
                : title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) row.findViewById(R.id.tvDate)).setText(period(context, strike));
        ((TextView) row.findViewById(R.id.tvPlaces)).setText(strike.agency + " · " + strike.localities);
        TextView guaranteed = (TextView) row.findViewById(R.id.tvGuaranteed);
        guaranteed.setText(context.getString(R.string.strike_guaranteed, strike.guaranteed));
        // A null or empty guaranteed value hides the whole line.
        guaranteed.setVisibility(strike.guaranteed == null || strike.guaranteed.isEmpty() ? View.GONE : View.VISIBLE);
        TextView status = (TextView) row.findViewById(R.id.tvStatus);
        // Revoked takes precedence over deferred for the text; when neither holds, the view is
        // hidden and its text is not shown.
        status.setText(strike.revoked ? R.string.strike_revoked : R.string.strike_deferred);
        status.setVisibility(strike.revoked || strike.deferred ? View.VISIBLE : View.GONE);
        // The row gets no Strike tag here; only the menu button carries one.
        row.setOnClickListener(rowListener);
        View menu = row.findViewById(R.id.btMenu);
        menu.setTag(strike);
        menu.setOnClickListener(menuListener);
        return row;
    }

    /** "Sat 6 Jan 21:00 - Sun 7 Jan 21:00", or "Wed 10 Jan 09:00 - 17:00" within one day. */
    public static String period(Context context, Strike strike) {
        DateTime start = TimeFormatter.fromMillis(strike.start);
        DateTime end = TimeFormatter.fromMillis(strike.end);
        String from = TimeFormatter.formatDate(context, start, false) + " " + TimeFormatter.formatTime(start);
        String to = TimeFormatter.formatTime(end);
        // Compares calendar days, not a 24-hour gap. 23:00 to 01:00 the next day prints both
        // dates, while 09:00 to 17:00 on one day prints only the end time after the dash.
        if (!start.toLocalDate().equals(end.toLocalDate())) {
            to = TimeFormatter.formatDate(context, end, false) + " " + to;
        }
        return from + " - " + to;
    }
}
