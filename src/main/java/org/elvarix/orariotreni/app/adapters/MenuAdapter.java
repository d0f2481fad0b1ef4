package org.elvarix.orariotreni.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.elvarix.treni_lite.R;

/**
 * The rows of the navigation drawer: its entries in order, each group followed by its sub-entries
 * while it is expanded. One entry is the selected one (the screen shown); selecting a sub-entry
 * expands its group so that the selection stays in sight. Each row's view carries its DrawerItem
 * as tag.
 */
public class MenuAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<DrawerItem> items = new ArrayList<>();
    private final List<DrawerItem> rows = new ArrayList<>();
    private final Set<Integer> expanded = new HashSet<>();
    private int selectedId;

    public MenuAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void add(DrawerItem item) {
        items.add(item);
        buildRows();
    }

    /** Marks the entry with this id as selected (0: none). */
    public void setSelected(int id) {
        selectedId = id;
        for (DrawerItem item : items) {
            if (item.children == null) continue;
            for (DrawerItem child : item.children) {
                if (child.id == id) expanded.add(item.id);
            }
        }
        buildRows();
    }

    public int getSelectedId() {
        return selectedId;
    }

    /** Opens or closes the group in this row; other rows stay as they are. */
    public void toggleExpanded(int position) {
        DrawerItem item = rows.get(position);
        if (item.children == null) return;
        if (!expanded.remove(item.id)) expanded.add(item.id);
        buildRows();
    }

    private void buildRows() {
        rows.clear();
        for (DrawerItem item : items) {
            rows.add(item);
            if (item.children != null && expanded.contains(item.id)) rows.addAll(item.children);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public DrawerItem getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return rows.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_drawer, parent, false);
        DrawerItem item = rows.get(position);
        boolean child = !items.contains(item);
        view.setTag(item);
        view.findViewById(R.id.vDivider).setVisibility(item.separator ? View.VISIBLE : View.GONE);
        ImageView icon = (ImageView) view.findViewById(R.id.ivIcon);
        icon.setVisibility(item.iconRes != 0 ? View.VISIBLE : (child ? View.INVISIBLE : View.GONE));
        if (item.iconRes != 0) icon.setImageResource(item.iconRes);
        TextView title = (TextView) view.findViewById(R.id.tvTitle);
        title.setText(item.title);
        title.setEnabled(!item.locked);
        view.findViewById(R.id.tvPro).setVisibility(item.locked ? View.VISIBLE : View.GONE);
        TextView expander = (TextView) view.findViewById(R.id.tvExpand);
        expander.setVisibility(item.children != null ? View.VISIBLE : View.GONE);
        expander.setText(expanded.contains(item.id) ? "\u25B4" : "\u25BE");
        view.setBackgroundResource(item.id == selectedId ? R.color.drawer_selected : android.R.color.transparent);
        return view;
    }
}
