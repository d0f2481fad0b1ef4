/*
 * Builds the rows of an operator's news-source menu from a mixed list of items, choosing one of
 * three row kinds by the item's class. getItemViewType does that classification, and isEnabled and
 * getView both rely on it, so that only entry rows can be clicked. Entry rows share one click
 * listener and are told apart by their position tag.
 */
package org.elvarix.orariotreni.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.elvarix.treni_lite.R;

/**
 * The menu of an operator's news sources: HeaderItem rows are section titles, SeparatorItem rows
 * blank gaps, and any other item (its text) an entry. An entry's row carries its list position
 * (an Integer) as tag and goes to the listener.
 */
public class ProviderAdapter extends BaseAdapter {
    /**
     * View type ids run 0 to 2, matching the count of 3 given by getViewTypeCount, which ListView
     * needs in order to recycle rows per type.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_ENTRY = 2;

    private final Context context;
    private final List<Object> items;
    private final View.OnClickListener listener;

    public ProviderAdapter(Context context, List<Object> items, View.OnClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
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
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof HeaderItem) {
            return TYPE_HEADER;
        }
        // Any class other than HeaderItem or SeparatorItem counts as an entry, so an unknown
        // object still gets a clickable row.
        return item instanceof SeparatorItem ? TYPE_SEPARATOR : TYPE_ENTRY;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ENTRY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_SEPARATOR) {
            // Separators carry no data, so a recycled one is returned as it is.
            return convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_provider_separator, parent, false);
        }
        // ListView only hands back a convertView of the same view type, so the cast to TextView
        // holds for both header and entry layouts.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(type == TYPE_HEADER ? R.layout.item_provider_header : R.layout.item_provider, parent, false));
        if (type == TYPE_HEADER) {
            row.setText(((HeaderItem) items.get(position)).title);
        } else {
            // String.valueOf turns the item into its toString text; a null item shows as "null".
            row.setText(String.valueOf(items.get(position)));
            // The position is autoboxed to an Integer, which the listener reads back to find the
            // entry in the list.
            row.setTag(position);
            row.setOnClickListener(listener);
        }
        return row;
    }
}
