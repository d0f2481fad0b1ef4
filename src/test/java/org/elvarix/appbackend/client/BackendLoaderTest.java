/*
 * Exercises BackendLoader's comment list and comment post for one train against the LocalServer,
 * with the server address set in AppPreferences before each test. The read test checks the count,
 * order and authors of the listed comments, and that a missing server address gives null. The post
 * test shows that posting returns null without a BackendSession, works after a login built from
 * the server's OAuth dialog page, and returns null again after logout.
 */
package org.elvarix.appbackend.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.elvarix.appbackend.client.model.CollectionObject;
import org.elvarix.appbackend.client.model.PostObjectResponse;
import org.elvarix.appbackend.client.model.QueryResult;
import org.elvarix.appbackend.client.model.SessionRequest;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.model.TrainComment;
import org.elvarix.orariotreni.server.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A train's comments through the backend client, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class BackendLoaderTest {

    private final LocalServer server = new LocalServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The train whose comments are read and posted; setUp fills in its agency and name.
     */
    private final Train train = new Train();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppPreferences.getInstance(context).setServerAddress(server.address());
        train.agency = "Trenitalia";
        train.name = "9513";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void commentsOfTheLastHoursComeNewestFirstWithTheirAuthors() {
        // Calling loadInBackground directly runs the load on the test thread and returns its
        // result at once.
        QueryResult<TrainComment> result = BackendLoader.comments(context, train).loadInBackground();
        // the one of 25 hours ago is of an earlier run
        assertEquals(2, result.count);
        CollectionObject<TrainComment> newest = result.results.get(0);
        assertEquals("Riparte ora", newest.object.notes);
        assertEquals(8, newest.object.delay);
        assertEquals("Giulia Bianchi", newest.user.name);
        assertEquals(5, result.results.get(1).object.delay);

        // With no server address, the loader gives null.
        AppPreferences.getInstance(context).setServerAddress(null);
        assertNull(BackendLoader.comments(context, train).loadInBackground());
    }

    @Test
    public void onlyASessionPostsAndTheCommentIsListedFirst() throws Exception {
        TrainComment comment = new TrainComment();
        comment.delay = 12;
        comment.location = "Bologna Centrale";
        // There is no session yet, so nothing is posted and the loader returns null.
        assertNull(BackendLoader.post(context, train, comment).loadInBackground());

        BackendSession session = new BackendSession(context);
        // Logs in with a code taken from the dialog page, as the login screen would send it.
        session.login(facebookLogin());
        assertTrue(session.isLoggedIn());
        PostObjectResponse posted = BackendLoader.post(context, train, comment).loadInBackground();
        assertNotNull(posted.id);

        QueryResult<TrainComment> result = BackendLoader.comments(context, train).loadInBackground();
        // The new comment raises the count from two to three and is listed first.
        assertEquals(3, result.count);
        assertEquals(posted.id, result.results.get(0).id);
        assertEquals("Bologna Centrale", result.results.get(0).object.location);
        // The author is the user whose session posted the comment.
        assertEquals("giulia.bianchi@example.it", result.results.get(0).user.email);

        session.logout();
        assertFalse(session.isLoggedIn());
        // After logout, posting returns null again.
        assertNull(BackendLoader.post(context, train, comment).loadInBackground());
    }

    /** A code from the OAuth dialog page, as the login screen sends it. */
    private SessionRequest facebookLogin() throws Exception {
        // The dialog page on the local server includes a code in the redirect it shows.
        try (InputStream in = new URL(server.address() + "/m.facebook.com/dialog/oauth?state=s&redirect_uri=http://localhost/").openStream()) {
            // Captures the run of word characters after "code=", so a code containing other
            // characters would be cut short.
            Matcher code = Pattern.compile("code=(\\w+)").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Fails the test at once if the page holds no code.
            assertTrue(code.find());
            SessionRequest request = new SessionRequest();
            request.oauthProvider = "facebook";
            request.oauthCode = code.group(1);
            return request;
        }
    }
}
