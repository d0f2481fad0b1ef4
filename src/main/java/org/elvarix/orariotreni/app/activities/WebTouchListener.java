package org.elvarix.orariotreni.app.activities;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Touches on the web view of a purchase or reservation screen: the web view takes the focus (its
 * fields then get the keyboard), and the keyboard of a field of the native form closes.
 */
public class WebTouchListener implements View.OnTouchListener {

    private final Activity activity;

    public WebTouchListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            View focus = activity.getCurrentFocus();
            if (focus != null && focus != v) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
            if (!v.hasFocus()) {
                v.requestFocus();
            }
        }
        return false;
    }
}
