/*
 * Walks through the pro news menus and the screens they open. openFromDrawer(14, n) opens a news
 * menu, and tap clicks one of its rows. started builds whichever activity was launched last from
 * that activity's own intent, and list waits until a screen's list has exactly the expected number
 * of rows with progress hidden. Sources come through server.address(), so feed and page URLs
 * appear under that prefix, while shared links keep the feed's own address. The tests cover the
 * feed reader, the audio bulletin with and without a player, pages handed on by a "url" extra,
 * tweet lists, a tablet two-pane layout, and an empty list when the server is stopped.
 */
package org.elvarix.orariotreni.app.pro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.elvarix.orariotreni.app.ScreenTest;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The pro news: the operators' menus, their lists from the news sites and the page reader. */
@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest extends ScreenTest {
    /**
     * Shared links carry this site prefix with the item id appended, not the server.address() form
     * that the reader loads.
     */
    private static final String FEED = "http://www.fsnews.it/cms/v/index.jsp?vgnextoid=";

    /** The activity that from started last, started with that intent. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T started(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class comes from the intent's component and is cast without a check; if the caller
        // expects the wrong type, the cast fails at the caller.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void tap(Fragment menu, int position) {
        ListView list = menu.getView().findViewById(R.id.list);
        // The row is built fresh and clicked on its own view, so only a listener set on the row
        // itself reacts, not the ListView's item click.
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** The screen's list once loaded with that many rows, and no progress shown. */
    private static ListView list(Activity screen, int rows) throws InterruptedException {
        ListView list = screen.findViewById(R.id.list);
        // The wait ends only on an exact count, so a list that loads more or fewer rows makes
        // waitUntil run out.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        assertFalse(shadowOf(screen).getOptionsMenu().findItem(R.id.progress).isVisible());
        return list;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void trenitaliaListsOpenAndTheirPagesAreReadSharedAndOpenedInTheBrowser() throws Exception {
        pro();
        Fragment menu = openFromDrawer(14, 11);
        assertEquals(context.getString(R.string.trenitalia), main.getTitle().toString());
        tap(menu, 1);
        Activity rss = started(main);
        assertEquals("Notizie", rss.getTitle().toString());
        View item = row(list(rss, 1), 0);
        assertEquals("Orario estivo: più collegamenti verso il mare", title(item));
        item.performClick();
        NewsReadActivity reader = started(rss);
        // The reader loads the feed item's address placed under the server's address.
        String page = server.address() + "/www.fsnews.it/cms/v/index.jsp?vgnextoid=n101";
        WebView web = reader.findViewById(R.id.webView);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Progress stays visible until the WebView client is told the page finished, and idle lets
        // the menu update before it is checked again.
        assertTrue(shadowOf(reader).getOptionsMenu().findItem(R.id.progress).isVisible());
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        idle();
        assertFalse(shadowOf(reader).getOptionsMenu().findItem(R.id.progress).isVisible());
        shadowOf(reader).clickMenuItem(R.id.share);
        // Sharing goes through a chooser, and the actual share intent is its EXTRA_INTENT.
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(FEED + "n101", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Orario estivo: più collegamenti verso il mare", share.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(reader).clickMenuItem(R.id.browser);
        // The browser gets the same URL that the reader loaded.
        assertEquals(page, shadowOf(reader).getNextStartedActivity().getDataString());

        tap(menu, 2);
        assertEquals("Lavori sulla linea Firenze-Roma nel fine settimana", title(row(list(started(main), 1), 0)));
        // the radio bulletin goes to an audio player; without one the screen says so
        tap(menu, 3);
        Intent audio = shadowOf(main).getNextStartedActivity();
        assertEquals("audio/mp3", audio.getType());
        assertEquals(server.address() + "/www.fsnews.it/cms-file/audio/fsnews/bollettino_radio.mp3", audio.getDataString());
        // With activity checking on, starting an intent that nothing resolves fails, so the second
        // tap on the bulletin produces the toast. Checking is switched off again afterwards.
        shadowOf(main.getApplication()).checkActivities(true);
        tap(menu, 3);
        assertEquals(context.getString(R.string.no_audio_player), ShadowToast.getTextOfLatestToast());
        shadowOf(main.getApplication()).checkActivities(false);

        tap(menu, 4);
        Activity traffic = started(main);
        item = row(list(traffic, 1), 0);
        assertEquals("Rallentamenti tra Bologna e Firenze", title(item));
        item.performClick();
        // This list hands the item's page to the next screen as a "url" extra rather than loading
        // it here.
        assertEquals("http://www.viaggiatreno.it/news/n401", shadowOf(traffic).getNextStartedActivity().getStringExtra("url"));
        tap(menu, 5);
        Activity tweets = started(main);
        // A tweets screen is titled with the account's handle.
        assertEquals("@PrinoLio", tweets.getTitle().toString());
        assertEquals("Nuova app PrinoLio: acquista i biglietti in pochi tocchi.", title(row(list(tweets, 1), 0)));
    }

    @Test
    public void trenordNoticesAndALinesTweets() throws Exception {
        pro();
        Fragment menu = openFromDrawer(14, 12);
        tap(menu, 1);
        Activity notices = started(main);
        assertEquals("Avvisi", notices.getTitle().toString());
        View item = row(list(notices, 1), 0);
        assertEquals("Modifiche alla circolazione sulla Milano-Saronno-Como", title(item));
        item.performClick();
        // Notices also pass their page on as a "url" extra.
        assertEquals("http://www.trenord.it/it/media-news/avvisi/n201.aspx", shadowOf(notices).getNextStartedActivity().getStringExtra("url"));
        tap(menu, 2);
        assertEquals("Biglietto weekend: viaggi illimitati in Lombardia", title(row(list(started(main), 1), 0)));

        // the first line, Milano-Novara-Vercelli
        tap(menu, 5);
        Activity line = started(main);
        assertEquals("@TRENORD_miVC", line.getTitle().toString());
        assertEquals("S6: il treno delle 7:05 da Novara parte con 10 minuti di ritardo.", title(row(list(line, 1), 0)));
    }

    @Test
    public void italoInformaOpensInTheBrowserAndItsTweetsList() throws Exception {
        pro();
        Fragment menu = openFromDrawer(14, 13);
        tap(menu, 1);
        Activity informa = started(main);
        View item = row(list(informa, 1), 0);
        assertEquals("Nuovi collegamenti Milano-Napoli", title(item));
        item.performClick();
        Intent browser = shadowOf(informa).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The actual URL is the assertion message, so a failure shows where the browser was sent.
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(server.address() + "/www.italotreno.it/"));

        tap(menu, 2);
        Activity tweets = started(main);
        ListView list = list(tweets, 2);
        assertEquals("Circolazione regolare su tutta la rete Italo.", title(row(list, 0)));
        row(list, 0).performClick();
        // Tweet rows start nothing when clicked.
        assertNull(shadowOf(tweets).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void onATabletTheChosenSourceOpensBesideTheMenu() throws Exception {
        pro();
        Fragment menu = openFromDrawer(14, 13);
        View pane = menu.getView().findViewById(R.id.fragmentContainer);
        // In this wide landscape configuration, the side pane stays hidden until a source is
        // chosen.
        assertEquals(View.GONE, pane.getVisibility());
        tap(menu, 2);
        idle();
        // On a tablet the choice starts no activity; the list appears as a child fragment tagged
        // "newsFragment" in the side pane.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, pane.getVisibility());
        Fragment tweets = menu.getChildFragmentManager().findFragmentByTag("newsFragment");
        ListView list = tweets.getView().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Circolazione regolare su tutta la rete Italo.", title(row(list, 0)));
    }

    @Test
    public void aListTheSiteCannotGiveEndsEmpty() throws Exception {
        pro();
        // With the server stopped the feed cannot be fetched, and list still has to end with zero
        // rows and progress hidden.
        server.stop();
        Fragment menu = openFromDrawer(14, 11);
        tap(menu, 1);
        list(started(main), 0);
    }
}
