/*
 * Draws a circled question mark scaled to screen density and, when tapped, shows a GuaranteedPopup
 * built on itself with text from the standard android:text attribute. The outline and glyph color
 * come from the custom color attribute, with alpha forced to a fixed value. The view is its own
 * click listener.
 */
package org.elvarix.orariotreni.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.elvarix.treni_lite.R;
import org.elvarix.orariotreni.app.views.GuaranteedPopup;

public class HelpButton extends View implements View.OnClickListener {

	private final float size;
	private final float strokeWidth;
	private final Paint paint;
	private final int color;
	private String text;

	public HelpButton(Context ctx, AttributeSet attrs) {
		this(ctx, attrs, 0);
	}

	public HelpButton(Context ctx, AttributeSet attrs, int style) {
		super(ctx, attrs, style);
		final float d = ctx.getResources().getDisplayMetrics().density;
		// Sizes are in dp: at density 2, size is 38 px and stroke is 4 px, so the minimum width
		// and height become 39 px.
		size = 19 * d;
		strokeWidth = 2 * d;
		setMinimumWidth((int) (size + 1));
		setMinimumHeight((int) (size + 1));
		paint = new Paint();
		paint.setAntiAlias(true);

		// Yields -1 unless the attribute is a resource reference; a literal value is read as a raw
		// string instead, which is null when the attribute is absent.
		int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
		if (id > 0) {
			this.text = this.getResources().getString(id);
		}
		else {
			this.text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		}

		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HelpButton);
		final int color = a.getColor(R.styleable.HelpButton_color, 0xff333333);
		a.recycle();
		// Keeps the RGB bits and replaces alpha with 0xEE, so the default 0xff333333 becomes
		// 0xEE333333.
		this.color = 0xEE000000 | color & 0x00FFFFFF;

		setOnClickListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		final int w = this.getMeasuredWidth();
		final int h = this.getMeasuredHeight();

		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);

		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(w / 2 + 1, h / 2, size / 2, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size * 0.8f);
		float x = (w - paint.measureText("?")) / 2;
		// Puts the baseline 0.3 × size below the vertical center, roughly centering a glyph drawn
		// at 0.8 × size.
		float y = (h + 0.6f * size) / 2;
		canvas.drawText("?", x, y, paint);
	}

	@Override
	public void onClick(View v) {
		new GuaranteedPopup(this, text).show();
	}
}
