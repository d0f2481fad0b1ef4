/*
 * Runs UpdateLoader against the local server with the running version name set through
 * Robolectric's package manager shadow. When a newer version exists, it returns AppData with the
 * latest version, the notes of each version since, one per line, and a store URL built from the
 * package name. It returns null when the running version is current or newer, or when the server
 * is stopped.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.AppData;
import org.elvarix.orariotreni.server.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update check: a newer version than the running one is offered with what came since. */
@RunWith(RobolectricTestRunner.class)
public class UpdateLoaderTest {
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

    private void running(String version) {
        // The version name is written into the shadowed PackageInfo, so the loader sees it as the
        // running version.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = version;
    }

    @Test
    public void anOlderRunningVersionGetsTheLatestWithTheNotesSinceAndItsStorePage() {
        running("8.8.0");
        AppData data = new UpdateLoader(context).loadInBackground();
        assertEquals("8.9.1", data.latestVersion);
        assertEquals("8.9.0: Tickets kept offline.\n8.9.1: Clearer help pages and themes for the whole app.", data.message);
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(), data.url);
    }

    @Test
    public void theLatestOrANewerVersionOrNoServiceGetsNothing() {
        // With the package info left at its default version name, nothing is offered.
        assertNull(new UpdateLoader(context).loadInBackground());
        // "8.10" must count as newer than "8.9.1", which holds only if 10 is compared above 9 as a
        // number rather than as text.
        running("8.10");
        assertNull(new UpdateLoader(context).loadInBackground());
        running("8.8.0");
        // With the server stopped, the failed request ends in null rather than an exception
        // reaching the test.
        server.stop();
        assertNull(new UpdateLoader(context).loadInBackground());
    }
}
