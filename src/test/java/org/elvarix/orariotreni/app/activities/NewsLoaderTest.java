/*
 * Points the app's server address at a LocalServer that is started before each test and stopped
 * after it, then runs NewsLoader synchronously and checks both the parsed news and their adapter
 * rows. The news come back newest first in the app's language. A row click hands the news object
 * itself to the listener through the view tag, and a site that cannot be reached yields an empty
 * list.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;
import org.elvarix.orariotreni.app.adapters.NewsAdapter;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.News;
import org.elvarix.orariotreni.server.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contacts screen's news: the app's site through the server address setting, and their rows. */
@RunWith(RobolectricTestRunner.class)
public class NewsLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppPreferences.getInstance(context).setServerAddress(server.address());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newsComeInTheAppsLanguageNewestFirstAndARowTapHandsOverItsNews() {
        List<News> news = new NewsLoader(context).loadInBackground();
        assertEquals(2, news.size());
        assertEquals("Train Timetable 8.9.1", news.get(0).title);
        assertTrue(news.get(0).url.startsWith("https://app.example/news/v891"));
        assertEquals("Summer timetables available", news.get(1).title);

        List<Object> tapped = new ArrayList<>();
        // The listener reads the news from the clicked view's tag, so the very same object must
        // come back.
        NewsAdapter adapter = new NewsAdapter(context, news, v -> tapped.add(v.getTag()));
        View row = adapter.getView(1, null, new FrameLayout(context));
        row.performClick();
        assertSame(news.get(1), tapped.get(0));
        // A null news list gives an adapter with no rows.
        assertEquals(0, new NewsAdapter(context, null, null).getCount());
    }

    @Test
    public void anUnreachableSiteGivesNoNews() {
        // The server is stopped before loading, so the request gets no answer and the loader
        // returns an empty list.
        server.stop();
        assertTrue(new NewsLoader(context).loadInBackground().isEmpty());
    }
}
