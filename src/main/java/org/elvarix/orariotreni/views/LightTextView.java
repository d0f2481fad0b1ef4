/*
 * Text view that shows the Roboto-Light asset font, loaded once into a static field shared by
 * every instance and skipped in the layout editor.
 */
package org.elvarix.orariotreni.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class LightTextView extends PatchedTextView {
	private static Typeface font = null;
	public LightTextView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		setFont(ctx);
	}
	public LightTextView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		setFont(ctx);
	}
	public LightTextView(Context ctx) {
		super(ctx);
		setFont(ctx);
	}
	@Override
	public void setTypeface(Typeface tf, int style) {
		if (style == Typeface.NORMAL)
			setTypeface(font);
		if (style == Typeface.BOLD)
			super.setTypeface(null, Typeface.NORMAL);
	}

	private void setFont(Context ctx) {
		if (isInEditMode()) return;
		if (font == null) {
			font = Typeface.createFromAsset(ctx.getAssets(), "Roboto-Light.ttf");
		}
		setTypeface(font);
	}
}
