package org.elvarix.orariotreni.app.pro.dialogs;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.treni_lite.R;

/**
 * The region choice of the strikes list: one tick per region of R.array.strike_regions, the
 * region at index i owning the bit 0x2 << i of the "strikes_filter" preference (abruzzo 0x2 ...
 * veneto 0x100000, as StrikesFragment.matchesRegionFilter tests them). OK stores the ticked
 * regions, keeps the other bits, and tells the listener; cancel changes nothing.
 */
public class FilterDialog implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnClickListener {
    private final FragmentActivity activity;
    private final StrikeFilterListener listener;
    private final boolean[] checked;

    public FilterDialog(FragmentActivity activity, StrikeFilterListener listener) {
        this.activity = activity;
        this.listener = listener;
        int filter = AppPreferences.getInstance(activity).getInt("strikes_filter", 2097150);
        checked = new boolean[activity.getResources().getStringArray(R.array.strike_regions).length];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = (filter & (2 << i)) != 0;
        }
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.strikes_filter)
                .setMultiChoiceItems(R.array.strike_regions, checked, this)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppPreferences prefs = AppPreferences.getInstance(activity);
        int filter = prefs.getInt("strikes_filter", 2097150);
        for (int i = 0; i < checked.length; i++) {
            filter = checked[i] ? filter | (2 << i) : filter & ~(2 << i);
        }
        prefs.putInt("strikes_filter", filter);
        listener.onFilterChanged();
    }
}
