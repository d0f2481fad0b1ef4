/*
 * Fills a list with two kinds of rows, chosen by item class. A NoteItem row shows only its text.
 * Every other item is cast to a CollectionObject holding a TrainComment and shown with author,
 * time, delay, notes and place. View types 0 and 1 make the list recycle each kind only into its
 * own layout, which getView relies on when it reuses convertView without checking it.
 */
package org.elvarix.orariotreni.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.elvarix.appbackend.client.model.CollectionObject;
import org.elvarix.orariotreni.model.TrainComment;
import org.elvarix.orariotreni.utils.TimeFormatter;
import org.elvarix.treni_lite.R;

/**
 * The comments of a train (CollectionObject of TrainComment: who, when, the delay seen, the
 * notes and where), or notices (NoteItem). Compact (the delay popup) leaves out the place and
 * keeps notes to two lines.
 */
public class CommentsAdapter extends BaseAdapter {
    private final Context context;
    private final List<?> items;
    private final boolean compact;

    public CommentsAdapter(Context context, List<?> items, boolean compact) {
        this.context = context;
        this.items = items;
        this.compact = compact;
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
        return items.get(position) instanceof NoteItem ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is enabled, so taps select nothing.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        if (item instanceof NoteItem) {
            View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_note, parent, false);
            ((TextView) view.findViewById(R.id.tvText)).setText(((NoteItem) item).text);
            return view;
        }
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
        CollectionObject<?> object = (CollectionObject<?>) item;
        TrainComment comment = (TrainComment) object.object;
        // A missing user, or a user without a name, is shown with the anonymous label.
        String name = object.user != null && object.user.name != null ? object.user.name : context.getString(R.string.comment_anonymous);
        ((TextView) view.findViewById(R.id.tvName)).setText(name);
        ((TextView) view.findViewById(R.id.tvDate)).setText(TimeFormatter.formatTime(TimeFormatter.fromMillis(comment.date)));
        ((TextView) view.findViewById(R.id.tvDelay)).setText(comment.delay > 0
                ? context.getString(R.string.comment_delay, comment.delay) : context.getString(R.string.comment_on_time));
        // Text and visibility are set on every call because a recycled view may still show the
        // previous comment's fields; null or empty notes collapse the field.
        TextView notes = (TextView) view.findViewById(R.id.tvNotes);
        notes.setText(comment.notes);
        notes.setVisibility(comment.notes != null && !comment.notes.isEmpty() ? View.VISIBLE : View.GONE);
        // In full mode MAX_VALUE leaves the line count unlimited.
        notes.setMaxLines(compact ? 2 : Integer.MAX_VALUE);
        TextView location = (TextView) view.findViewById(R.id.tvLocation);
        location.setText(comment.location);
        // Only a null place hides the field; an empty place still shows it, unlike the notes.
        location.setVisibility(!compact && comment.location != null ? View.VISIBLE : View.GONE);
        return view;
    }
}
