/*
 * Turns the item chosen in a strike row's popup into an intent for another app. The strike comes
 * in as the popup's tag, and describe builds the text from it. The calendar event's description
 * and the shared message use the same lines, so a change to describe shows in both.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import org.elvarix.orariotreni.app.pro.adapters.StrikesAdapter;
import org.elvarix.orariotreni.app.views.ContextMenuPopup;
import org.elvarix.orariotreni.app.views.DetailsMenuListener;
import org.elvarix.orariotreni.model.Strike;
import org.elvarix.treni_lite.R;

/**
 * The menu of a strike row (the popup's tag is the Strike): 0 opens the calendar's new-event
 * screen filled with the strike, 1 shares it as text.
 */
class PopupItemListener implements DetailsMenuListener {
    private final StrikesFragment fragment;

    PopupItemListener(StrikesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMenuAction(ContextMenuPopup menu, int item) {
        Context context = fragment.getActivity();
        // The cast assumes whoever opened the popup set a Strike as its tag; any other tag throws
        // ClassCastException here.
        Strike strike = (Strike) menu.getTag();
        // Items other than 0 and 1 fall through and do nothing.
        switch (item) {
            case 0:
                context.startActivity(new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, strike.start)
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, strike.end)
                        .putExtra(CalendarContract.Events.TITLE, strike.title)
                        .putExtra(CalendarContract.Events.DESCRIPTION, describe(context, strike)));
                break;
            case 1:
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, strike.title)
                        .putExtra(Intent.EXTRA_TEXT, strike.title + "\n" + describe(context, strike));
                // The chooser asks the user to pick the app each time, with the share string as
                // its title.
                context.startActivity(Intent.createChooser(send, context.getString(R.string.share)));
                break;
        }
    }

    /** Period, who and where, and the guaranteed bands when given, one a line. */
    private static String describe(Context context, Strike strike) {
        // The period uses the strikes list's own formatting, so the text reads like the row does.
        String text = StrikesAdapter.period(context, strike) + "\n" + strike.agency + " · " + strike.localities;
        if (strike.guaranteed != null && !strike.guaranteed.isEmpty()) {
            text += "\n" + context.getString(R.string.strike_guaranteed, strike.guaranteed);
        }
        // Revoked wins over deferred: a strike flagged as both gets only the revoked line.
        if (strike.revoked || strike.deferred) {
            text += "\n" + context.getString(strike.revoked ? R.string.strike_revoked : R.string.strike_deferred);
        }
        return text;
    }
}
