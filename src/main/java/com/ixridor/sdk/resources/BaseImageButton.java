/*
 * Shows a button image that subclasses supply as Base64 text, one string per screen density
 * bucket. setShowImage(true) calls loadDensityBitmap with the context saved at construction, which
 * picks one string by densityDpi, decodes it and caches the Bitmap; later calls reuse it. Passing
 * false only clears the shown image and keeps the cached Bitmap for the next true.
 */
package com.ixridor.sdk.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.ImageButton;

/**
 * Helper for display base64 encoded button images
 */
public abstract class BaseImageButton extends ImageButton {

    /**
     * Set by every constructor, since the one- and two-argument ones chain to the three-argument
     * one; setShowImage depends on it.
     */
    private Context context;

    /**
     * Stays null until a decode succeeds; once set it is never replaced, so a later density change
     * or a different context argument has no effect.
     */
    private Bitmap bitmap;

    public BaseImageButton(Context context) {
        this(context, null);
    }

    public BaseImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    // Decodes the image matching the screen density once and caches it
    public final Bitmap loadDensityBitmap(Context context) {
        if (bitmap == null) {
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            byte[] decodedImage;
            // Each branch takes densities up to and including its bound, so 240 dpi gets the hdpi
            // image and 320 dpi the xhdpi one; above 560 the xxxhdpi image is the largest there is.
            if (metrics.densityDpi <= DisplayMetrics.DENSITY_LOW) {
                decodedImage = Base64.decode(this.getEncodedLdpi(), Base64.DEFAULT);
            } else if (metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
                decodedImage = Base64.decode(this.getEncodedMdpi(), Base64.DEFAULT);
            } else if (metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
                decodedImage = Base64.decode(this.getEncodedHdpi(), Base64.DEFAULT);
            } else if (metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
                decodedImage = Base64.decode(this.getEncodedXHdpi(), Base64.DEFAULT);
            } else if (metrics.densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
                // For example, 400 dpi exceeds 320 but not 480, so it takes the xxhdpi string;
                // only the selected string is ever decoded.
                decodedImage = Base64.decode(this.getEncodedXXHdpi(), Base64.DEFAULT);
            } else if (metrics.densityDpi <= DisplayMetrics.DENSITY_560) {
                decodedImage = Base64.decode(this.getEncoded560(), Base64.DEFAULT);
            } else {
                decodedImage = Base64.decode(this.getEncodedXXXHdpi(), Base64.DEFAULT);
            }
            // BitmapFactory returns null for bytes it cannot decode, which leaves the cache empty
            // so the next call tries again.
            bitmap = BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length);
        }
        return bitmap;
    }

    public void setShowImage(boolean showImage) {
        if (showImage) {
            setImageBitmap(loadDensityBitmap(context));
        } else {
            setImageBitmap(null);
        }
    }

    public abstract String getEncodedMdpi();

    public abstract String getEncodedLdpi();

    public abstract String getEncodedHdpi();

    public abstract String getEncodedXHdpi();

    public abstract String getEncodedXXHdpi();

    public abstract String getEncodedXXXHdpi();

    public abstract String getEncoded560();
}
