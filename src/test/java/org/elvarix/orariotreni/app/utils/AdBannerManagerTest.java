/*
 * Tests the banner manager around the ad SDK's inline view, together with its static helpers.
 * attach() adds an AdInline to a container, and the banner loads after the main looper is
 * advanced. The static pause, resume and destroy calls find the banner inside the container they
 * are given. A tap on a search-results ad is opened outside the app and parsed into a promotion
 * result for the listener. The remaining helpers show a pane, remove list rows, show the widget
 * dialog and show a toast.
 */
package org.elvarix.orariotreni.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.listeners.InterstitialListener;
import com.ixridor.sdk.pub.views.AdInline;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elvarix.orariotreni.net.model.BlaBlaCarBannerResult;
import org.elvarix.treni_lite.R;

import app.common.util.helpers.Analytics;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdBannerManagerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and container.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout container = new FrameLayout(activity);

    public AdBannerManagerTest() {
        activity.setContentView(container);
    }

    /**
     * Runs the main looper tasks due within two seconds of simulated time, which the banner load
     * and the row removal need before their results can be read.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The web container the banner shows, or null. */
    static SingleInnerContainer shown(AdInline banner) {
        // Returns the first child of the first ViewAnimator that has any children. It returns null
        // when no ad has been shown or the banner has been destroyed.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof ViewAnimator && ((ViewAnimator) banner.getChildAt(i)).getChildCount() > 0) {
                return (SingleInnerContainer) ((ViewAnimator) banner.getChildAt(i)).getChildAt(0);
            }
        }
        return null;
    }

    static String html(SingleInnerContainer shown) {
        // The web view was loaded with a data URL. The text after its first comma is
        // base64-decoded as UTF-8. With no comma, indexOf gives -1 and the whole string is
        // decoded.
        String url = shadowOf(shown.getWebView()).getLastLoadedUrl();
        return new String(Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    @Test
    public void bannerLoadsFromTheServerAndFollowsTheScreen() {
        // The listener is null; attach() puts the banner at child 0 of the container.
        AdBannerManager manager = new AdBannerManager(activity, null, AdUnits.BANNER);
        manager.attach(container);
        AdInline banner = (AdInline) container.getChildAt(0);
        // an answer that comes while the screen is paused is dropped, and asked again on resume
        AdBannerManager.pause(container);
        settle();
        // While paused, the load answer is dropped, so nothing is shown even after settling.
        assertNull(shown(banner));
        AdBannerManager.resume(container);
        settle();
        SingleInnerContainer first = shown(banner);
        assertTrue(html(first), html(first).contains("Ad " + AdUnits.BANNER));
        // the banner takes the served size (320x50 dp), not the whole screen
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), banner.getLayoutParams().height);
        // params set after that are taken as given
        banner.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        // Layout params set by the caller after loading are not overridden.
        assertEquals(-2, banner.getLayoutParams().height);
        assertNull(first.getImpressionUrl());

        // attaching again loads the next banner; the one it replaces is destroyed
        manager.attach(container);
        settle();
        // The same banner shows a new container, and the replaced one has lost its web view,
        // meaning it was destroyed. The banner is not added a second time.
        assertNotSame(first, shown(banner));
        assertNull(first.getWebView());
        assertEquals(1, container.getChildCount());

        // destroy() removes the banner from the container and marks it destroyed.
        AdBannerManager.destroy(container);
        assertEquals(0, container.getChildCount());
        assertTrue(banner.isDestroyed());
        // the lifecycle calls of a screen without a banner do nothing
        AdBannerManager.pause(container);
        // A container without a banner, and even a null one, must be accepted without error.
        AdBannerManager.resume(null);
    }

    @Test
    public void placementWithoutAdReportsTheErrorAndShowsNothing() {
        // A bare AdInline with no ad unit: its listener must get exactly this error message, and
        // nothing is shown.
        AdInline banner = new AdInline(activity);
        container.addView(banner);
        final List<String> errors = new ArrayList<>();
        banner.setListener(new InterstitialListener() {
            @Override
            public void onError(AdInline view, String message) {
                errors.add(message);
            }
        });
        banner.onAttach();
        banner.initSettings();
        settle();
        assertEquals(Arrays.asList("NO_AD error. No ad for master tag 0"), errors);
        assertNull(shown(banner));

        // the pro version shows no banner at all
        FrameLayout other = new FrameLayout(activity);
        Analytics.saveLicense(activity, "account");
        Analytics.refreshProState(activity);
        // With a pro licence, attach() adds no banner at all.
        try {
            new AdBannerManager(activity, null, AdUnits.BANNER).attach(other);
            assertEquals(0, other.getChildCount());
        } finally {
            // Restores the lite state in finally, so it is restored even when the assertion fails.
            Analytics.saveLicense(activity, null);
            Analytics.refreshProState(activity);
        }
    }

    @Test
    public void tapOnTheSearchBannerGivesTheListenerItsPromotion() {
        final List<BlaBlaCarBannerResult> results = new ArrayList<>();
        new AdBannerManager(activity, new ADsListener() {
            @Override
            public void onBannerResult(BlaBlaCarBannerResult banners) {
                results.add(banners);
            }
        }, AdUnits.SEARCH_RESULTS).attach(container);
        settle();
        SingleInnerContainer shown = shown((AdInline) container.getChildAt(0));
        // From the asserts, the parameter s=1 sets hasPromotion, n is parsed as a date (year
        // 2026), p gives the price 12 and c the count 4. The full URL is also started as an
        // outside activity.
        shown.getWebView().openAdUrl("https://ads.example/bbc?s=1&n=2026-05-01T00:00:00.000Z&p=12&c=4");
        // the address opens outside the app
        assertEquals("https://ads.example/bbc?s=1&n=2026-05-01T00:00:00.000Z&p=12&c=4",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // A tap on an address without these parameters still reaches the listener, with a null
        // result; that makes two results.
        shown.getWebView().openAdUrl("https://ads.example/click?tag=1003");
        assertEquals(2, results.size());
        assertTrue(results.get(0).hasPromotion);
        assertEquals(2026, results.get(0).nearest.getYear());
        assertEquals(12, results.get(0).price);
        assertEquals(4, results.get(0).count);
        assertNull(results.get(1));

        // s=0 means no promotion, a date that cannot be parsed gives a null nearest, a non-numeric
        // p gives a price of 0, and a null address gives a null result.
        BlaBlaCarBannerResult noDate = AdBannerManager.parsePromotion("https://ads.example/x?s=0&n=soon&p=x");
        assertFalse(noDate.hasPromotion);
        assertNull(noDate.nearest);
        assertEquals(0, noDate.price);
        assertNull(AdBannerManager.parsePromotion(null));
    }

    /** An adapter whose rows can be taken out. */
    static class RowAdapter extends ArrayAdapter<String> implements AdBannerManager.RemovableAdapter {
        RowAdapter(Activity activity, List<String> rows) {
            super(activity, android.R.layout.simple_list_item_1, rows);
        }

        @Override
        public void removeItem(int position) {
            remove(getItem(position));
        }
    }

    @Test
    public void viewHelpers() {
        View list = new View(activity);
        View pane = new View(activity);
        pane.setVisibility(View.GONE);
        // The hidden pane becomes visible. The second call, on a pane already visible and with its
        // animation cleared, must start no new animation.
        AdBannerManager.showFragmentContainer(list, pane);
        assertEquals(View.VISIBLE, pane.getVisibility());
        pane.clearAnimation();
        AdBannerManager.showFragmentContainer(list, pane);
        assertNull(pane.getAnimation());

        ListView rows = new ListView(activity);
        container.addView(rows);
        RowAdapter adapter = new RowAdapter(activity, new ArrayList<>(Arrays.asList("help", "a", "b")));
        rows.setAdapter(adapter);
        settle();
        // Removing a visible row is deferred: the count is still 3 until the looper settles, and
        // then the first row is gone.
        AdBannerManager.removeItem(rows, 0, adapter);
        assertEquals(3, adapter.getCount());
        settle();
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(adapter.getItem(0), adapter.getItem(1)));
        // The list has only two rows, so position 40 has no row. The test expects the adapter's
        // removeItem to run at once, without settling: this override removes "b" from the outer
        // adapter, whose count drops from 2 to 1.
        AdBannerManager.removeItem(rows, 40, new RowAdapter(activity, new ArrayList<>(Arrays.asList("x"))) {
            @Override
            public void removeItem(int position) {
                adapter.remove("b");
            }
        });
        assertEquals(1, adapter.getCount());

        AdBannerManager.showWidgetAd(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button opens the store details page of WIDGET_PACKAGE.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("market://details?id=" + AdBannerManager.WIDGET_PACKAGE,
                shadowOf(activity).getNextStartedActivity().getDataString());

        AdBannerManager.showAlarmUnavailable(activity);
        // Shows the alarm-unavailable string as a toast.
        assertEquals(activity.getString(R.string.alarm_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
