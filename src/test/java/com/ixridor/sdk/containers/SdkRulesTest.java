/*
 * Checks rules of the ad SDK's containers and helpers one at a time under Robolectric. The rules
 * are: BannerAnimator holds only the shown view; saved states and the device id property read back
 * what they wrote to a Parcel; a dynamic banner takes its width from its padded parent; expanded
 * ads are placed and sized as set out below; an image button asks for the image of its density.
 * Containers built here can stay in the application's ContainerStore, so emptyStore clears it
 * after each test and between the containers one test builds.
 */
package com.ixridor.sdk.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.BannerAnimator;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.network.entities.AnimationType;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.entities.ExpandType;
import com.ixridor.sdk.network.mraid.properties.MraidDeviceIdProperty;
import com.ixridor.sdk.params.ExpandParamsBuilder;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.resources.BaseImageButton;
import com.ixridor.sdk.utils.AdApplication;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.DynamicAdSize;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    /**
     * A set-up activity for each test instance, used as the context of every view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void emptyStore() {
        ((AdApplication) RuntimeEnvironment.getApplication()).getContainerStore().setContainer(null);
    }

    @Test
    public void bannerAnimatorKeepsOnlyTheShownViewAndStaysForTheNext() {
        FrameLayout parent = new FrameLayout(activity);
        // With no animation, show and hide take effect at once. The animator is given a height of
        // 50.
        BannerAnimator animator = new BannerAnimator(activity, AnimationType.NO_ANIMATION, new Dimen(0, 50), null);
        parent.addView(animator);
        for (int i = 0; i < 3; i++) {
            animator.addView(new PlaceholderInnerContainer(activity, null, new Dimen(0, 0)));
        }
        View shown = new PlaceholderInnerContainer(activity, null, new Dimen(0, 0));
        // Showing removes the three views added before, leaving only the shown one.
        animator.show(shown, new FrameLayout.LayoutParams(-1, -1), true);
        assertEquals(1, animator.getChildCount());
        assertSame(shown, animator.getShown());

        animator.hide(true);
        // Hiding removes the shown view but keeps the animator in its parent. The next show can
        // then run without animation.
        assertEquals(0, animator.getChildCount());
        assertSame(parent, animator.getParent());
        View next = new PlaceholderInnerContainer(activity, null, new Dimen(0, 0));
        animator.show(next, new FrameLayout.LayoutParams(-1, -1), false);
        assertSame(next, animator.getShown());
    }

    @Test
    public void savedStatesAndPropertiesReadBackWhatWasWritten() {
        Parcel parcel = Parcel.obtain();
        // An int is written after the state. Reading 42 back after createFromParcel shows the
        // state read exactly the bytes it wrote.
        new VideoInnerContainer.SavedState(View.BaseSavedState.EMPTY_STATE).writeToParcel(parcel, 0);
        parcel.writeInt(42);
        parcel.setDataPosition(0);
        VideoInnerContainer.SavedState.CREATOR.createFromParcel(parcel);
        assertEquals(42, parcel.readInt());

        MraidDeviceIdProperty ids = MraidDeviceIdProperty.fromContext(activity);
        // Ids read from the context have availability 1, and so do the same ids after the Parcel
        // round trip below.
        assertEquals(1, MraidDeviceIdProperty.getAvailability(ids));
        // The query string starts with the advertising id under "aid", followed by "hwid".
        assertTrue(ids.toQueryString().startsWith("aid=" + ids.getAdvertisingId() + "&hwid="));
        parcel = Parcel.obtain();
        ids.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MraidDeviceIdProperty back = MraidDeviceIdProperty.CREATOR.createFromParcel(parcel);
        assertEquals(1, MraidDeviceIdProperty.getAvailability(back));
        assertEquals(ids.toQueryString(), back.toQueryString());

        AdInline view = new AdInline(activity);
        view.setDebugMode(true);
        assertFalse(view.isDestroyed());
        view.onDestroy();
        // onDestroy is what flips isDestroyed from false to true.
        assertTrue(view.isDestroyed());
    }

    /** A dynamic banner; tells the width that a served width of 0 takes. */
    static class DynamicBanner extends AdInline {
        DynamicBanner(Activity activity) {
            super(activity);
            // A dynamic size of height 50, so the width is left to layout.
            setAdSize(new DynamicAdSize(50));
        }

        int servedWidth() {
            // A served width of 0 asks adjustLayoutParams to choose the width, starting from
            // wrap_content params.
            connectionController.setServedAdSize(new AdSize(0, 50));
            return connectionController.adjustLayoutParams(getContext(), new ViewGroup.LayoutParams(-2, -2), true).width;
        }
    }

    @Test
    public void dynamicBannerTakesThePaddedParentWidthOnceTheParentIsLaidOut() {
        FrameLayout parent = new FrameLayout(activity);
        // 16 px of padding on each side.
        parent.setPadding(16, 0, 16, 0);
        DynamicBanner banner = new DynamicBanner(activity);
        parent.addView(banner);
        banner.measure(0, 0);
        // The parent is laid out 400 wide, and 400 - 16 - 16 = 368 is the width the banner is
        // expected to take.
        parent.layout(0, 0, 400, 100);
        // The first measure ran before the parent had a size. forceLayout and a second measure let
        // the banner see the new width.
        banner.forceLayout();
        banner.measure(0, 0);
        assertEquals(368, banner.servedWidth());
    }

    /**
     * Builds a two-part expand container from a Bundle holding the expand properties and a status
     * bar height of 24.
     */
    private ExpandContainer expand(ExpandProperties properties) {
        Bundle data = new Bundle();
        data.putSerializable("EXTRA_EXPAND_PROPERTIES", properties);
        data.putSerializable("INPUT_STATUS_BAR_HEIGHT", new Dimen(0, 24));
        return new ExpandContainer(activity, ExpandType.TWO_PART, null, data);
    }

    @Test
    public void expandedAdIsFittedCentredOrFillsTheScreen() throws Exception {
        Bundle place = new ExpandParamsBuilder().put("INPUT_SCREEN_SIZE", new Dimen(400, 800))
                .put("INPUT_RESIZE_DIMEN", new Dimen(300, 900)).validate().calculate().build();
        assertEquals(new Dimen(300, 800), place.getSerializable("OUTPUT_EXPANDED_SIZE"));
        assertEquals(new Point(50, 0), place.getSerializable("OUTPUT_CUR_POS"));

        // A 100 x 60 request keeps its width of 100 and is centred in the parent.
        RelativeLayout.LayoutParams asked = (RelativeLayout.LayoutParams) expand(new ExpandProperties(100, 60, true))
                .getInnerViewLayoutParams();
        assertEquals(100, asked.width);
        assertEquals(RelativeLayout.TRUE, asked.getRules()[RelativeLayout.CENTER_IN_PARENT]);
        // The store is cleared so the next container starts with it empty.
        emptyStore();
        // a size that cannot be worked out, or none, lets the ad fill the screen
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, expand(new ExpandProperties(0, 0, false)).getInnerViewLayoutParams().width);
        emptyStore();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, expand(null).getInnerViewLayoutParams().width);
    }

    /** Records which density's image it was asked for. */
    static class DensityButton extends BaseImageButton {
        /**
         * Set by whichever getEncoded method loadDensityBitmap calls.
         */
        String asked;

        DensityButton(Activity activity) {
            super(activity);
        }

        private String image(String density) {
            asked = density;
            // Every getter returns the same encoded image, so only the recorded density shows
            // which getter ran.
            return "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg==";
        }

        @Override public String getEncodedMdpi() { return image("mdpi"); }
        @Override public String getEncodedLdpi() { return image("ldpi"); }
        @Override public String getEncodedHdpi() { return image("hdpi"); }
        @Override public String getEncodedXHdpi() { return image("xhdpi"); }
        @Override public String getEncodedXXHdpi() { return image("xxhdpi"); }
        @Override public String getEncodedXXXHdpi() { return image("xxxhdpi"); }
        @Override public String getEncoded560() { return image("560"); }
    }

    @Test
    @Config(qualifiers = "mdpi")
    public void imageButtonTakesTheImageOfItsDensity() {
        DensityButton button = new DensityButton(activity);
        // The getter is picked from the screen density set by the qualifiers, here mdpi.
        button.loadDensityBitmap(activity);
        assertEquals("mdpi", button.asked);
    }
}
