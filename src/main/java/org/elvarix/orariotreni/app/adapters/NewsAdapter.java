/*
 * Turns News items into rows built from item_news. getView inflates or reuses a row and fills its
 * title, date and description. It then gives the row the shared click listener and sets the row's
 * News as its tag, so the listener reads the tapped item from the view rather than from a
 * position.
 */
package org.elvarix.orariotreni.app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.elvarix.orariotreni.model.News;
import org.elvarix.treni_lite.R;

/**
 * Rows of news: title, date and text. A tap on a row reaches the listener with the row's News as
 * the view's tag. A null list shows no rows.
 */
public class NewsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<News> items;
    private final View.OnClickListener listener;

    public NewsAdapter(Context context, List<News> items, View.OnClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        // Storing an empty list in place of null keeps getCount and getItem free of null checks.
        this.items = items != null ? items : Collections.<News>emptyList();
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public News getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_news, parent, false);
        News news = getItem(position);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(news.title);
        ((TextView) view.findViewById(R.id.tvDate)).setText(news.date);
        TextView description = (TextView) view.findViewById(R.id.tvDescription);
        description.setText(news.description);
        // The description is hidden when null or empty, and its visibility is set on every call so
        // a recycled row does not keep the previous row's state.
        description.setVisibility(TextUtils.isEmpty(news.description) ? View.GONE : View.VISIBLE);
        view.setTag(news);
        view.setOnClickListener(listener);
        return view;
    }
}
