package org.elvarix.orariotreni.app.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Long press on an icon button (reset, clear, accept): tells what the button does by showing its
 * content description in a toast just below it.
 */
public class ResetLongClickListener implements View.OnLongClickListener {
    private final Activity activity;

    public ResetLongClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        CharSequence description = view.getContentDescription();
        if (activity == null || TextUtils.isEmpty(description)) return false;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Offsets are taken from the top centre of the visible frame, e.g. a button centred at
        // x=300 on a 480 px wide frame gets an x offset of 60.
        int x = location[0] + view.getWidth() / 2 - frame.centerX();
        int y = location[1] + view.getHeight() - frame.top;
        Toast toast = Toast.makeText(activity, description, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y);
        toast.show();
        return true;
    }
}
