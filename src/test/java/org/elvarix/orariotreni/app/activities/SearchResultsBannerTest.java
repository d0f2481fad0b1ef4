/*
 * Starts the results screen for a next-day search and lets the banner load. It then reads the
 * click link out of the data URL that the banner's web view loaded. The test hands that link to
 * the web view client as a tap. It checks five things: the link opens in another activity, the
 * car-ride provider is added and enabled in the preferences, a confirmation dialog appears, the
 * list gains a second solution, and a new banner takes the old one's place. solutions lists each
 * Solution row as its provider and first train name, skipping other items.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.ixridor.sdk.containers.SingleInnerContainer;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elvarix.orariotreni.app.ScreenTest;
import org.elvarix.orariotreni.app.utils.AdUnits;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.treni_lite.R;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The ad banner of the search results (free version): a tap on it turns the car rides on in the search. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsBannerTest extends ScreenTest {

    /** Lets the banner load and show (the network's answer, its slide-in). */
    private static void settle() {
        // Advances the main looper by two seconds of simulated time, running the delayed messages
        // that fall due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The web page the banner shows. */
    private static SingleInnerContainer banner(SearchResultsActivity activity) {
        // Follows a fixed view path, the container's first child and then its animator's first
        // child, so any change in the ad views' nesting breaks these casts.
        ViewGroup ad = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.adContainer)).getChildAt(0);
        return (SingleInnerContainer) ((ViewAnimator) ad.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void aTapOnTheBannerAddsTheCarRidesToTheSearch() throws Exception {
        Intent intent = new Intent(context, SearchResultsActivity.class)
                .putExtra("departure", "Milano Centrale").putExtra("arrival", "Bologna Centrale")
                .putExtra("date", new DateTime().plusDays(1).withTime(8, 0, 0, 0).getMillis());
        SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        settle();
        SingleInnerContainer shown = banner(activity);
        String url = shadowOf(shown.getWebView()).getLastLoadedUrl();
        // Everything after the first comma of the loaded URL is decoded from Base64 as UTF-8 to
        // get the page text.
        String html = new String(Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT), StandardCharsets.UTF_8);
        // Takes the text between the first href=" and the next quote; the 6 is the length of
        // href=".
        String link = html.substring(html.indexOf("href=\"") + 6, html.indexOf("\"", html.indexOf("href=\"") + 6));
        assertEquals("https://ads.ixridor.example/click?tag=" + AdUnits.SEARCH_RESULTS, link);
        ListView list = activity.findViewById(R.id.list);
        // The adapter stays null until the first search results load in the background.
        waitUntil(() -> list.getAdapter() != null && !solutions(list).isEmpty());
        assertEquals(Arrays.asList("ITALO 9921"), solutions(list));

        // the tap opens the ad's address and has the results take in the car rides
        shadowOf(shown.getWebView()).getWebViewClient().shouldOverrideUrlLoading(shown.getWebView(), link);
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
        // The list grows to two once the search that includes car rides has returned.
        waitUntil(() -> solutions(list).size() == 2);
        // Settling again lets the dialog and the banner swap run before they are checked.
        settle();
        assertTrue(prefs.getProviders().contains(Timetable.Provider.BLABLACAR));
        // The tap sets the blablacarState preference to enabled, as well as adding the provider.
        assertEquals("enabled", prefs.blablacarState.get());
        assertEquals(context.getString(R.string.blablacar_enabled_message),
                message(ShadowDialog.getLatestDialog()));
        assertEquals(Arrays.asList("BLABLACAR Luca", "ITALO 9921"), solutions(list));
        // and a new banner takes its place
        assertNotSame(shown, banner(activity));
    }

    /**
     * Keeps only Solution items, each as its provider enum name plus the first trip's train name;
     * a solution with no trips would throw here.
     */
    private static List<String> solutions(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Solution) {
                Solution solution = (Solution) list.getAdapter().getItem(i);
                rows.add(solution.provider.name() + " " + solution.trips.get(0).train.name);
            }
        }
        return rows;
    }
}
