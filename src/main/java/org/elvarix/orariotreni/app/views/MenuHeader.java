/*
 * Single-line text view that stores its text in upper case, cuts it off with an ellipsis at the
 * end, and draws an underline along its bottom edge. The underline uses the current default text
 * color and is one density-independent pixel thick.
 */
package org.elvarix.orariotreni.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MenuHeader extends TextView {
    private final Paint underlinePaint;

    public MenuHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setLines(1);
        setEllipsize(TextUtils.TruncateAt.END);

        // density is read before the paint is built because the stroke width equals it; on a 2.0
        // density screen the underline is 2 px thick.
        density = context.getResources().getDisplayMetrics().density;
        underlinePaint = new Paint();
        underlinePaint.setAntiAlias(true);
        underlinePaint.setStrokeWidth(density);
    }

    private final float density;

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The color is read on every draw, so the underline follows any later text color change.
        underlinePaint.setColor(getTextColors().getDefaultColor());
        // Placing the stroke centre half its width above the bottom keeps the whole line inside
        // the view; with width 2 and height 48 it sits at y = 47.
        float lineY = getHeight() - underlinePaint.getStrokeWidth() / 2f;
        canvas.drawLine(0, lineY, getWidth(), lineY, underlinePaint);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // toString drops any spans or styling in the passed text, and toUpperCase uses the default
        // locale.
        text = text.toString().toUpperCase();
        super.setText(text, type);
    }
}
