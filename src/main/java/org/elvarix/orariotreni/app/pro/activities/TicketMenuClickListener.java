package org.elvarix.orariotreni.app.pro.activities;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;

import org.elvarix.orariotreni.app.views.ContextMenuPopup;
import org.elvarix.treni_lite.R;

/**
 * The menu button of the ticket screen: opens its popup (1 share, 2 delete the ticket, 3 help),
 * whose chosen item goes to the screen's onMenuAction.
 */
class TicketMenuClickListener implements View.OnClickListener {
    private final TicketFragment fragment;

    TicketMenuClickListener(TicketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        MenuBuilder menu = new MenuBuilder(context);
        menu.add(0, 1, 1, R.string.share);
        menu.add(0, 2, 2, R.string.delete);
        menu.add(0, 3, 3, R.string.help);
        ContextMenuPopup popup = new ContextMenuPopup(context, menu, view);
        popup.setMenuListener(fragment);
        popup.show();
    }
}
