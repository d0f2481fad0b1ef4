package org.elvarix.orariotreni.app.pro.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.osmdroid.DefaultResourceProxyImpl;

/**
 * osmdroid's resource proxy taking the library's images (the default marker, the person...) from
 * the app's resources: the library's own proxy looks for them among its classes, but its AAR
 * ships them as Android drawables, which the build merges into the app's.
 */
class OsmResourceProxy extends DefaultResourceProxyImpl {
    private final Context context;

    OsmResourceProxy(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bitmap getBitmap(bitmap bitmap) {
        int id = context.getResources().getIdentifier(bitmap.name(), "drawable", context.getPackageName());
        return id == 0 ? super.getBitmap(bitmap) : BitmapFactory.decodeResource(context.getResources(), id);
    }
}
