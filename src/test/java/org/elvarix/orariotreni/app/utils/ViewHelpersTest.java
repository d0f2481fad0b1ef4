/*
 * Checks two view helpers with native graphics: a transform that crops a bitmap to the centred
 * square of its shorter side, cuts it into a circle and recycles the source, and a long-click
 * listener that shows a view's content description as a toast when it has one.
 */
package org.elvarix.orariotreni.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewHelpersTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void avatarIsRoundCentredSquareOfShorterSide() {
        // A 40x30 source gives a 30x30 result; centring the crop drops (40-30)/2 = 5 columns on
        // each side, exactly the red strip, so even pixel (1,15) is blue.
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        // A red strip on the left edge is cropped away.
        for (int y = 0; y < 30; y++) for (int x = 0; x < 5; x++) source.setPixel(x, y, Color.RED);
        AvatarTransform transform = new AvatarTransform(activity, "me", false);
        Bitmap avatar = transform.transform(source);
        assertEquals(30, avatar.getWidth());
        assertEquals(30, avatar.getHeight());
        assertEquals(Color.BLUE, avatar.getPixel(15, 15));
        assertEquals(Color.BLUE, avatar.getPixel(1, 15));
        // Corners lie outside the circle and are left fully transparent.
        assertEquals(0, Color.alpha(avatar.getPixel(0, 0)));
        assertEquals(0, Color.alpha(avatar.getPixel(29, 29)));
        assertTrue(source.isRecycled());
        // The key depends on the third constructor argument, so the two variants of the same name
        // get different keys.
        assertFalse(transform.key().equals(new AvatarTransform(activity, "me", true).key()));
    }

    @Test
    public void longPressShowsButtonDescription() {
        View button = new View(activity);
        ResetLongClickListener listener = new ResetLongClickListener(activity);
        // With no description the listener returns false, leaving the long click unhandled, and
        // shows no toast.
        assertFalse(listener.onLongClick(button));
        assertNull(ShadowToast.getLatestToast());
        button.setContentDescription("Reset to now");
        assertTrue(listener.onLongClick(button));
        assertEquals("Reset to now", ShadowToast.getTextOfLatestToast());
    }
}
