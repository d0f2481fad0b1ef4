/*
 * Draws a vertical route marker: a departure ring and dot at the top, an arrival ring and dot at
 * the bottom, and a dotted line between them. Each end is blue while its flag is set and grey
 * otherwise. The setters store the flag and invalidate, so the next draw uses it.
 */
package org.elvarix.orariotreni.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RouteIcon extends View {

	private final Paint paint;
	private final float density;
	private boolean departed = false;
	private boolean arrived = false;

	public RouteIcon(Context context) {
		this(context, null, 0);
	}
	public RouteIcon(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public RouteIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = context.getResources().getDisplayMetrics().density;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff777777);
	}

	@Override
	public void draw(Canvas canvas) {
		// The icon is laid out for a tall, narrow view.
		final int width = getWidth();
		final int height = getHeight();
		// Starts the dots one view width from the top, below the top circle, which fills the top
		// width × width square.
		final int padding = width;
		final float stroke = 1.5f * density;

		canvas.drawColor(Color.TRANSPARENT);

		final int halfWidth = width / 2;
		paint.setStrokeWidth(stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(departed? 0xff0055bb : 0xff777777);
		canvas.drawCircle(halfWidth, halfWidth, halfWidth - stroke, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(halfWidth, halfWidth, halfWidth - 2.5f*stroke, paint);

		final int bottomCenter = height - width / 2;
		paint.setStrokeWidth(stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(arrived? 0xff0055bb : 0xff777777);
		canvas.drawCircle(halfWidth, bottomCenter, halfWidth - stroke, paint);
		paint.setStyle(Paint.Style.FILL);
		// Makes the dot radius half the stroke but at least 1 px, with dots spaced 4 radii apart
		// after truncation. At density 2, width 20 and height 100, dots fall at y = 22, 28, … 76
		// and stop before the bottom ring.
		final float radius = Math.max(1f, stroke / 2);
		for (int y = (int) (padding + radius + 0.5f); y < bottomCenter - halfWidth+radius; y = (int) (y + 4*radius)) {
			canvas.drawCircle(halfWidth, y, radius, paint);
		}
	}

	public void setDeparted(boolean flag) {
		departed = flag;
		invalidate();
	}

	public void setArrived(boolean flag) {
		arrived = flag;
		invalidate();
	}
}
