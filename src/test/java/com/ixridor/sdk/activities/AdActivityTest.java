/*
 * Drives the ad SDK's full-screen AdActivity under Robolectric. The first test expands an inline
 * banner through its web page's script bridge. The banner's container moves into the application's
 * ContainerStore, a view tagged "screenshoot" takes its place, and AdActivity is started with the
 * expand controller; finishing that activity gives the container back and empties the store. The
 * second test starts an interstitial from HTML in its intent, then an intent with an unknown
 * controller type. The shared store is how the banner and the activity hand the container to each
 * other.
 */
package com.ixridor.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import com.ixridor.sdk.activities.controllers.ControllerType;
import com.ixridor.sdk.containers.ExpandContainer;
import com.ixridor.sdk.containers.InterstitialContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.core.ContainerStore;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.utils.AdApplication;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    /**
     * The store belongs to the application, so the banner, the activity and the test all see the
     * same instance.
     */
    private final ContainerStore store = ((AdApplication) RuntimeEnvironment.getApplication()).getContainerStore();

    private static View content(Activity activity) {
        // The first view placed in the activity's content frame, which is the controller's root
        // container.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static SingleInnerContainer shown(AdInline banner) {
        // The banner's first child is a ViewAnimator. The shown ad is that animator's first child
        // when it is a SingleInnerContainer; otherwise the result is null, for example while the
        // placeholder stands in.
        ViewAnimator animator = (ViewAnimator) banner.getChildAt(0);
        return animator.getChildCount() > 0 && animator.getChildAt(0) instanceof SingleInnerContainer
                ? (SingleInnerContainer) animator.getChildAt(0) : null;
    }

    @Test
    public void onePartExpandTakesTheBannerAndGivesItBack() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout slot = new FrameLayout(host);
        host.setContentView(slot);
        AdInline banner = new AdInline(host);
        banner.setMasterTagId(7);
        slot.addView(banner);
        // Attach and init must come before idling. The two idle seconds let the ad load and become
        // the shown container.
        banner.onAttach();
        banner.initSettings();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SingleInnerContainer ad = shown(banner);

        // the page calls mraid.expand(): its bridge hands the command on
        Object bridge = shadowOf(ad.getWebView()).getJavascriptInterface("AdformMraid");
        // The bridge's class is not known at compile time, so expand is found by reflection.
        // setAccessible lets the call through even if the method is not accessible from this
        // package.
        Method expand = bridge.getClass().getMethod("expand", String.class);
        expand.setAccessible(true);
        expand.invoke(bridge, "");
        // The expand command is handled on the main looper, so the looper has to run before the
        // store is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(ad, store.getContainer());
        assertEquals("screenshoot", ((ViewAnimator) banner.getChildAt(0)).getChildAt(0).getTag());
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ControllerType.EXPAND.getValue(), intent.getIntExtra("CONTROLLER_TYPE", 0));

        // The activity is built from the very intent the banner started, and it takes the
        // container from the store.
        ActivityController<AdActivity> expanded = Robolectric.buildActivity(AdActivity.class, intent).setup();
        assertTrue(content(expanded.get()) instanceof ExpandContainer);
        assertTrue(AdActivity.isRunning());
        expanded.get().onBackPressed();
        assertTrue(expanded.get().isFinishing());
        // onBackPressed only marks the activity as finishing. Running pause, stop and destroy and
        // then idling is what makes the container go back to the banner.
        expanded.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // the finish broadcast for the banner's id brought the container back
        assertNull(store.getContainer());
        assertSame(ad, shown(banner));
    }

    @Test
    public void interstitialShowsItsContentOnceAndAnUnknownTypeEndsAtOnce() {
        // The interstitial gets its HTML from the CONTENT extra rather than from a banner.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                .putExtra("CONTROLLER_TYPE", ControllerType.INTERSTITIAL.getValue())
                .putExtra("CONTENT", "<p>full screen</p>");
        ActivityController<AdActivity> interstitial = Robolectric.buildActivity(AdActivity.class, intent).setup();
        assertTrue(content(interstitial.get()) instanceof InterstitialContainer);
        SingleInnerContainer page = (SingleInnerContainer) store.getContainer();
        // The content is loaded as a data URL, not fetched from the network.
        assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().startsWith("data:text/html"));
        // Destroying the interstitial empties the store and releases the page's WebView, so
        // getWebView then returns null.
        interstitial.pause().stop().destroy();
        assertNull(store.getContainer());
        assertNull(page.getWebView());

        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class).putExtra("CONTROLLER_TYPE", 42);
        // 42 is not a controller type, and create alone is enough to leave the activity finishing.
        assertTrue(Robolectric.buildActivity(AdActivity.class, unknown).create().get().isFinishing());
    }
}
