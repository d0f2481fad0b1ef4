package org.elvarix.orariotreni.app.views;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.MenuItem;
import android.view.View;

import org.elvarix.orariotreni.model.Solution;

/**
 * Popup menu shown next to a row's menu button. The popup carries what the row stands for (a tag
 * or a solution), so the listener knows which row the chosen item belongs to.
 */
public class ContextMenuPopup extends MenuPopupHelper implements MenuBuilder.Callback {
    private DetailsMenuListener listener;
    private Object tag;
    private Solution solution;

    public ContextMenuPopup(Context context, MenuBuilder menu, View anchor) {
        super(context, menu, anchor);
        menu.setCallback(this);
    }

    public void setMenuListener(DetailsMenuListener listener) {
        this.listener = listener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setSolution(Solution solution) {
        this.solution = solution;
    }

    public Solution getSolution() {
        return solution;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        if (listener == null) return false;
        listener.onMenuAction(this, item.getItemId());
        return true;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        // A popup menu has no action-bar mode to switch to.
    }
}
