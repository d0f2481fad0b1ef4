package org.elvarix.orariotreni.app.adapters;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the navigation drawer: the id of the screen or action it opens, its title and icon
 * (0 for none). A group entry (News) holds its sub-entries in children, null when it has none.
 */
public class DrawerItem {
    public final int id;
    public final String title;
    public final int iconRes;
    /** A divider above the entry starts a new group (Settings). */
    public final boolean separator;
    /** A PRO entry on the free version: drawn as locked, it opens the go-pro teaser. */
    public final boolean locked;
    public List<DrawerItem> children;

    public DrawerItem(int id, String title, int iconRes, boolean separator, boolean locked) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
        this.separator = separator;
        this.locked = locked;
    }

    public void addChild(DrawerItem child) {
        if (children == null) children = new ArrayList<>();
        children.add(child);
    }
}
