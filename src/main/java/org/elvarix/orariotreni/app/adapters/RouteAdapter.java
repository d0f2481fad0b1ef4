/*
 * Turns a train's route, held as a flat list of mixed items, into list rows, picking the layout by
 * the item's class. The same class list decides both the view type and the branch in getView. The
 * realtime card can also be built on its own through the static createRealtimeView and createView.
 * setItems stores the train along with its items, because the train-name row and the realtime card
 * read its realtime state and its stops. Clicks are never handled as list-item clicks; they go
 * from the buttons inside each row to the shared listeners, which read the tags set here.
 */
package org.elvarix.orariotreni.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import app.common.util.helpers.Analytics;
import org.elvarix.orariotreni.app.utils.AdBannerManager;
import org.elvarix.orariotreni.app.views.GuaranteedPopup;
import org.elvarix.orariotreni.model.Realtime;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Stop;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.model.TrainName;
import org.elvarix.orariotreni.views.RouteIcon;
import org.elvarix.treni_lite.R;

/**
 * The route of a train as a flat list of items: purchase card (Solution), help card, train name,
 * realtime card, notes, section header and stops, with empty items and padding between them.
 * The buttons of the rows go to the click listener: a stop's vItem (tag: its position, also to
 * the long-click listener), btMenu (tag: the Stop), btHelpOk (tag: its position), btPin and btBuy.
 * Route style 1 is compact: realtime card without checkpoint and platform, stops without platform.
 */
public class RouteAdapter extends BaseAdapter implements AdBannerManager.RemovableAdapter {
    /**
     * The index in this array is the view type. getItemViewType returns the first class that
     * matches, so a subclass must come before its superclass. For example, a PaddingItem gives
     * type 4. The array length is also the view type count.
     */
    private static final Class<?>[] TYPES = {EmptyItem.class, HelpItem.class, TrainName.class, Realtime.class,
            PaddingItem.class, NoteItem.class, PartialRouteItem.class, SectionHeader.class, Stop.class, Solution.class};
    public static final int STYLE_COMPACT = 1;

    private final Activity activity;
    private final View.OnClickListener listener;
    private final View.OnLongClickListener longListener;
    private final int routeStyle;
    /**
     * Null until setItems is called; the rows that read it check for null, except the realtime
     * card's status.
     */
    private Train train;
    private List<Object> items;

    public RouteAdapter(Activity activity, List<Object> items, View.OnClickListener listener, View.OnLongClickListener longListener, int routeStyle) {
        this.activity = activity;
        this.items = items != null ? items : new ArrayList<Object>();
        this.listener = listener;
        this.longListener = longListener;
        this.routeStyle = routeStyle;
    }

    /** Shows the items of the train; the realtime card reads the train's stops. */
    public void setItems(Train train, List<Object> items) {
        this.train = train;
        this.items = items != null ? items : new ArrayList<Object>();
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(int position) {
        // Removes by index and refreshes the list, so positions already stored as tags on rows
        // that are still shown shift after the removed one.
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * The realtime card of a train; listener null leaves the pin button out, loading shows the
     * progress bar (something is being refreshed).
     */
    public static View createRealtimeView(Context context, Train train, Realtime realtime, View.OnClickListener listener, boolean loading, int routeStyle) {
        return createView(context, train, realtime, listener, loading, routeStyle == STYLE_COMPACT);
    }

    /**
     * The realtime card: the state (an error, not yet departed with the scheduled departure, or
     * the delay), the subtitle, the last checkpoint and a platform change unless compact; btHelp
     * explains delays, btPin (only with a listener) pins the train.
     */
    public static View createView(Context context, Train train, Realtime realtime, View.OnClickListener listener, boolean loading, boolean compact) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_realtime, null);
        String status;
        if (realtime.errorCode != 0) {
            // When the provider is named it prefixes the error, as "Provider: message". HTTP 404
            // means no realtime data, and any other non-zero code shows the generic search error.
            String provider = realtime.provider != null && !realtime.provider.isEmpty() ? realtime.provider + ": " : "";
            status = provider + context.getString(realtime.errorCode == HttpURLConnection.HTTP_NOT_FOUND ? R.string.no_realtime : R.string.search_error_error);
        } else {
            status = Analytics.formatRealtimeStatus(context, realtime);
            // Before departure, and only for a train that is not cancelled, the status adds a
            // second line with the first stop's scheduled time and station, joined by an HTML line
            // break.
            if (!realtime.departed && !realtime.cancelled && train.stops != null && !train.stops.isEmpty()) {
                Stop first = train.stops.get(0);
                status += "<br/>" + context.getString(R.string.scheduled_departure) + " " + first.departureTime + " " + first.station;
            }
        }
        ((TextView) view.findViewById(R.id.tvStatus)).setText(Html.fromHtml(status));
        setText(view, R.id.tvSubtitle, realtime.subTitle);
        String checkpoint = null;
        // The checkpoint is shown only while the train is running (departed but not yet arrived)
        // and a location is known.
        if (!compact && realtime.departed && !realtime.arrived && realtime.checkpointLocation != null && !realtime.checkpointLocation.isEmpty()) {
            checkpoint = context.getString(R.string.last_checkpoint) + ": " + realtime.checkpointTime + " " + realtime.checkpointLocation;
        }
        setText(view, R.id.tvCheckpoint, checkpoint);
        String platform = null;
        // The platform line appears only when an actual departure platform differs from the
        // scheduled one. For example, actual "3" and scheduled "1" are passed in that order to the
        // platform_changed string.
        if (!compact && realtime.actualDeparturePlatform != null && !realtime.actualDeparturePlatform.isEmpty()
                && !realtime.actualDeparturePlatform.equals(realtime.departurePlatform)) {
            platform = context.getString(R.string.platform_changed, realtime.actualDeparturePlatform, realtime.departurePlatform);
        }
        setText(view, R.id.tvPlatform, platform);
        view.findViewById(R.id.progress).setVisibility(loading ? View.VISIBLE : View.GONE);
        View pin = view.findViewById(R.id.btPin);
        pin.setVisibility(listener != null ? View.VISIBLE : View.GONE);
        pin.setOnClickListener(listener);
        // The help popup needs only the clicked view, so it does not go through the caller's
        // listener.
        view.findViewById(R.id.btHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GuaranteedPopup(v, v.getContext().getString(R.string.help_delays)).show();
            }
        });
        return view;
    }

    /** Shows text in the view, or hides the view when there is none (an empty time cell keeps its column). */
    private static void setText(View parent, int id, CharSequence text) {
        TextView view = (TextView) parent.findViewById(id);
        view.setText(text);
        // Hidden views use GONE, except the arrival and departure cells, which use INVISIBLE so
        // the stop columns stay aligned.
        view.setVisibility(text != null && text.length() > 0 ? View.VISIBLE
                : id == R.id.tvArrival || id == R.id.tvDeparture ? View.INVISIBLE : View.GONE);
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
        return TYPES.length;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].isInstance(item)) {
                return i;
            }
        }
        // An item of a class not in TYPES cannot be given a view type, so such lists fail here.
        throw new IllegalArgumentException("No row for " + item);
    }

    /** Rows are clicked through their own views, never as list items. */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (item instanceof Realtime) {
            // A new realtime card is inflated on every call, with the adapter's listener so the
            // pin button shows, and without the progress bar.
            return createRealtimeView(activity, train, (Realtime) item, listener, false, routeStyle);
        }
        if (item instanceof Stop) {
            return stopView(position, (Stop) item, convertView, parent);
        }
        if (item instanceof TrainName) {
            View view = convertView != null ? convertView : inflater.inflate(R.layout.item_route_train, parent, false);
            TrainName name = (TrainName) item;
            ((TextView) view.findViewById(R.id.tvTitle)).setText(name.category != null ? name.category + " " + name.name : name.name);
            setText(view, R.id.tvAgency, name.agency);
            setText(view, R.id.tvFrom, name.from != null ? name.departureTime + " " + name.from : null);
            setText(view, R.id.tvTo, name.to != null ? name.arrivalTime + " " + name.to : null);
            RouteIcon icon = (RouteIcon) view.findViewById(R.id.ivRoute);
            icon.setVisibility(name.from != null ? View.VISIBLE : View.GONE);
            // The icon reflects the train's live state, not the schedule; without a train or
            // realtime data, both departed and arrived are false.
            icon.setDeparted(train != null && train.realtime != null && train.realtime.departed);
            icon.setArrived(train != null && train.realtime != null && train.realtime.arrived);
            return view;
        }
        if (item instanceof Solution) {
            View view = convertView != null ? convertView : inflater.inflate(R.layout.item_route_solution, parent, false);
            Solution solution = (Solution) item;
            ((TextView) view.findViewById(R.id.tvTitle)).setText(solution.provider + (solution.price != null ? " " + solution.price : ""));
            view.findViewById(R.id.btBuy).setOnClickListener(listener);
            return view;
        }
        if (item instanceof HelpItem) {
            View view = convertView != null ? convertView : inflater.inflate(R.layout.item_route_help, parent, false);
            ((TextView) view.findViewById(R.id.tvText)).setText(((HelpItem) item).text);
            View ok = view.findViewById(R.id.btHelpOk);
            // The position tag lets the listener find this help card, for example to pass it to
            // removeItem.
            ok.setTag(position);
            ok.setOnClickListener(listener);
            return view;
        }
        if (item instanceof SectionHeader) {
            View view = convertView != null ? convertView : inflater.inflate(R.layout.item_route_section, parent, false);
            SectionHeader header = (SectionHeader) item;
            setText(view, R.id.tvTitle, header.title);
            view.findViewById(R.id.vColumns).setVisibility(header.columns ? View.VISIBLE : View.GONE);
            // The platform column header follows the same compact rule as the stop rows, so the
            // headings match the cells.
            view.findViewById(R.id.tvPlatform).setVisibility(routeStyle == STYLE_COMPACT ? View.GONE : View.VISIBLE);
            return view;
        }
        if (item instanceof NoteItem || item instanceof PartialRouteItem) {
            View view = convertView != null ? convertView : inflater.inflate(R.layout.item_note, parent, false);
            TextView text = (TextView) view.findViewById(R.id.tvText);
            // Notes and partial-route warnings share one layout and differ only in the source of
            // their text.
            text.setText(item instanceof NoteItem ? ((NoteItem) item).text : ((PartialRouteItem) item).text);
            return view;
        }
        // empty items and padding: blank space of their size
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_padding, parent, false);
        // A large PaddingItem gets route_padding_large and a small one route_padding. Anything
        // that reaches this point and is not a PaddingItem, which means an EmptyItem, gets
        // route_empty.
        int size = item instanceof PaddingItem ? (((PaddingItem) item).large ? R.dimen.route_padding_large : R.dimen.route_padding) : R.dimen.route_empty;
        view.setMinimumHeight(activity.getResources().getDimensionPixelSize(size));
        return view;
    }

    /** A stop: scheduled and actual times, platform; passed stops in the passed colour. */
    private View stopView(int position, Stop stop, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.item_route_stop, parent, false);
        View row = view.findViewById(R.id.vItem);
        row.setTag(position);
        // The position tag goes with both listeners on the row; the menu button carries the Stop
        // itself.
        row.setOnClickListener(listener);
        row.setOnLongClickListener(longListener);
        View menu = view.findViewById(R.id.btMenu);
        menu.setTag(stop);
        menu.setOnClickListener(listener);
        TextView station = (TextView) view.findViewById(R.id.tvStation);
        station.setText(stop.station);
        // Cancelled outranks passed, so a stop that is both shows in the cancelled colour.
        station.setTextColor(ContextCompat.getColor(activity, stop.cancelled ? R.color.route_cancelled : stop.passed ? R.color.route_passed : R.color.route_text));
        setText(view, R.id.tvArrival, time(stop.arrivalTime, stop.actualArrival));
        setText(view, R.id.tvDeparture, time(stop.departureTime, stop.actualDeparture));
        // An actual platform that is non-empty replaces the scheduled one.
        String platform = stop.actualPlatform != null && !stop.actualPlatform.isEmpty() ? stop.actualPlatform : stop.platform;
        setText(view, R.id.tvPlatform, routeStyle == STYLE_COMPACT ? null : platform);
        return view;
    }

    /** "08:15", or with the actual time when it differs: "08:15 (08:22)". */
    private static String time(String scheduled, String actual) {
        if (scheduled == null) {
            return null;
        }
        // An empty actual time, or one equal to the schedule, adds nothing. For example, ("08:15",
        // "08:15") gives "08:15".
        return actual != null && !actual.isEmpty() && !actual.equals(scheduled) ? scheduled + " (" + actual + ")" : scheduled;
    }
}
