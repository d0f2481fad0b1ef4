package org.elvarix.orariotreni.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that makes a round avatar: the centred square of the picture, cut to a
 * circle, with an optional white ring around it.
 */
public class AvatarTransform implements Transformation {
    private final String name;
    private final boolean border;
    private final float borderWidth;

    /**
     * @param name   tells apart the avatars of different people in Picasso's cache key
     * @param border whether to draw a 2 dp white ring along the edge
     */
    public AvatarTransform(Context context, String name, boolean border) {
        this.name = name;
        this.border = border;
        this.borderWidth = 2 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // The shader is shifted so the centre of the picture lands in the centre of the circle,
        // e.g. a 40x30 picture loses 5 px on its left and right.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix shift = new Matrix();
        shift.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(shift);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        if (border) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(borderWidth);
            ring.setColor(Color.WHITE);
            canvas.drawCircle(radius, radius, radius - borderWidth / 2, ring);
        }
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "avatar(" + name + (border ? ",border)" : ")");
    }
}
