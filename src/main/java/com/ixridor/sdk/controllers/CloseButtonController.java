package com.ixridor.sdk.controllers;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixridor.sdk.utils.ViewUtils;

/**
 * The SDK's close button: a tap closes the owner. With custom close the ad draws the control and
 * the button stays an invisible tap area over it.
 */
public class CloseButtonController {
    private final TextView view;

    /**
     * The owner is the view the button is shown in.
     */
    public CloseButtonController(final ContainerListener owner) {
        view = new TextView(((View) owner).getContext());
        view.setText("\u2715");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.onClose();
            }
        });
    }

    /**
     * 50 dp in the top right corner.
     */
    public static RelativeLayout.LayoutParams createLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(50), ViewUtils.dpToPx(50));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        return params;
    }

    public View getView() {
        return view;
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCustomClose(boolean customClose) {
        view.setTextColor(customClose ? Color.TRANSPARENT : Color.WHITE);
        view.setBackgroundColor(customClose ? Color.TRANSPARENT : 0x99000000);
    }

    public void setLayoutParams(RelativeLayout.LayoutParams params) {
        view.setLayoutParams(params);
    }
}
