package org.elvarix.orariotreni.app.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.elvarix.treni_lite.R;

/**
 * Small info bubble shown below the view it explains (a help button, a badge), with an optional
 * link to a web page with more details. A tap on the text or outside closes it.
 */
public class GuaranteedPopup implements View.OnClickListener {
    private final View anchor;
    private final String url;
    private final PopupWindow window;
    private final TextView link;

    public GuaranteedPopup(View anchor, String text) {
        this(anchor, text, null);
    }

    public GuaranteedPopup(View anchor, String text, String url) {
        this.anchor = anchor;
        this.url = url;
        Context context = anchor.getContext();
        int padding = context.getResources().getDimensionPixelSize(R.dimen.guaranteed_popup_padding);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, R.color.guaranteed_popup_background));
        background.setCornerRadius(padding / 2f);
        ViewCompat.setBackground(content, background);

        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(ContextCompat.getColor(context, R.color.guaranteed_popup_text));
        message.setOnClickListener(this);
        content.addView(message);

        if (url != null) {
            link = new TextView(context);
            link.setText(R.string.guaranteed_popup_more_info);
            link.setTextColor(ContextCompat.getColor(context, R.color.guaranteed_popup_link));
            link.setPadding(0, padding, 0, 0);
            link.setGravity(Gravity.END);
            link.setOnClickListener(this);
            content.addView(link);
        } else {
            link = null;
        }

        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is what lets a tap outside the popup close it on older platforms.
        window.setBackgroundDrawable(new GradientDrawable());
        window.setOutsideTouchable(true);
    }

    /** Shows the popup below its anchor. */
    public void show() {
        window.showAsDropDown(anchor);
    }

    @Override
    public void onClick(View view) {
        window.dismiss();
        if (view == link) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // No browser: the popup has shown the text, which is all that can be done.
            }
        }
    }
}
