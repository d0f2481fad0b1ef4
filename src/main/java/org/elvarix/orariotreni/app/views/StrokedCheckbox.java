package org.elvarix.orariotreni.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.widget.CheckBox;

/**
 * Check box drawn as a rounded label in its colour: outlined with coloured text when unchecked,
 * filled with white text when checked.
 */
public class StrokedCheckbox extends CheckBox {
    private final GradientDrawable background = new GradientDrawable();
    private final float density;
    private int color = 0xff777777;

    public StrokedCheckbox(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setButtonDrawable(null);
        background.setCornerRadius(4 * density);
        ViewCompat.setBackground(this, background);
        updateColors();
    }

    /** Sets the colour of the outline, of the fill when checked and of the text when unchecked. */
    public void setColor(int color) {
        this.color = color;
        updateColors();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // CheckBox's constructor calls this before the fields of this class are set.
        if (background != null) updateColors();
    }

    private void updateColors() {
        boolean checked = isChecked();
        background.setStroke(Math.max(1, Math.round(density)), color);
        background.setColor(checked ? color : Color.TRANSPARENT);
        setTextColor(checked ? Color.WHITE : color);
    }
}
