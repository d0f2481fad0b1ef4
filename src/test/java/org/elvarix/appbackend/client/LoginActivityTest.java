/*
 * Drives LoginActivity under Robolectric, built fresh before each test on top of ScreenTest's
 * local server and free-app setup. The Google test checks that a cancelled sign-in starts nothing,
 * then feeds back the result of a built SignInHubActivity, waits for the session task, and expects
 * the activity to finish with the user. The OAuth test opens the login from the settings screen
 * and follows the Facebook dialog to its redirect. It then gives the WebView client forged,
 * refused and made-up redirects before the real one, checking the messages shown, the result
 * returned and that the app stays free.
 */
package org.elvarix.appbackend.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import app.common.util.helpers.Analytics;
import org.elvarix.appbackend.client.model.BackendUser;
import org.elvarix.orariotreni.app.ScreenTest;
import org.elvarix.orariotreni.app.activities.GoProFragment;
import org.elvarix.orm.UserStore;
import org.elvarix.treni_lite.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The backend login: Google sign-in and the web OAuth flow, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ScreenTest {

    private LoginActivity activity;

    @Before
    public void setUp() {
        // setup runs the activity through creation and resume, so the login buttons are in place.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void googleSignInOpensASessionAndReturnsTheUser() throws Exception {
        activity.findViewById(R.id.btLoginGoogle).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The request code the activity uses for the sign-in result.
        assertEquals(16, signIn.requestCode);

        // cancelled: no session starts
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // sessionTask stays null, showing that no session work started.
        assertNull(activity.sessionTask);

        // Built from the same intent, the hub activity sets a result that is passed back to the
        // login activity as the sign-in answer.
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).create().get();
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        // The session work runs in the background, so the test polls until it is done.
        waitForSession();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        BackendUser user = (BackendUser) shadowOf(activity).getResultIntent().getSerializableExtra("user");
        assertEquals("mario.rossi@example.it", user.email);
        assertFalse(user.premium);
        // A new BackendSession reports logged in, so the login outlives the activity's own session
        // object.
        assertTrue(new BackendSession(activity).isLoggedIn());
        // The user's name is also saved in UserStore.
        assertEquals("Mario Rossi", UserStore.of(BackendUser.class).get().name);
    }

    @Test
    public void theOAuthRedirectIsCheckedAndItsCodeExchangedAndTheAppStaysFree() throws Exception {
        // Drawer item 8 opens the screen whose login button starts this activity; its intent is
        // kept so the result can be handed back to main later.
        openFromDrawer(8).getView().findViewById(R.id.btLoginLogout).performClick();
        Intent fromSettings = shadowOf(main).getNextStartedActivity();
        activity.findViewById(R.id.btLoginFacebook).performClick();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, webView.getVisibility());
        String dialog = shadowOf(webView).getLastLoadedUrl();
        // The dialog URL points at the local server's copy of the Facebook path.
        assertTrue(dialog, dialog.startsWith(server.address() + "/m.facebook.com/dialog/oauth?"));
        // The dialog carries the activity's oauthState, which each redirect is checked against.
        assertTrue(dialog.contains("state=" + activity.oauthState));
        // Loads the dialog page over HTTP to read where it would send the browser.
        String redirect = redirectOf(dialog);
        assertTrue(redirect, redirect.startsWith("http://localhost/?code="));

        // A redirect whose state does not match gets the generic error before any session task
        // starts.
        redirectTo(webView, redirect.replace(activity.oauthState, "forged"));
        assertEquals(activity.getString(R.string.error_generic), lastMessage());
        assertNull(activity.sessionTask);
        // A redirect that carries an error with the right state also gives the generic error, and
        // the WebView is hidden.
        redirectTo(webView, "http://localhost/?error=access_denied&state=" + activity.oauthState);
        assertEquals(activity.getString(R.string.error_generic), lastMessage());
        assertEquals(View.GONE, webView.getVisibility());

        // a code the dialog never gave is refused by the backend
        redirectTo(webView, "http://localhost/?code=made-up&state=" + activity.oauthState);
        // Here the state matches, so a session task runs; its failure shows login_failed and
        // leaves the activity open and logged out.
        waitForSession();
        assertEquals(activity.getString(R.string.login_failed), lastMessage());
        assertFalse(activity.isFinishing());
        assertFalse(new BackendSession(activity).isLoggedIn());

        // The redirect exactly as the dialog gave it now completes the login.
        redirectTo(webView, redirect);
        waitForSession();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        BackendUser user = (BackendUser) shadowOf(activity).getResultIntent().getSerializableExtra("user");
        assertEquals("giulia.bianchi@example.it", user.email);
        assertFalse(user.premium);

        // the settings screen takes the login, and the backend makes nobody PRO
        shadowOf(main).receiveResult(fromSettings, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // Lets main handle the login result before the PRO state is read.
        idle();
        assertFalse(Analytics.isPro());
        // Each of these drawer items still leads to GoProFragment, as it does for a free app.
        for (int item : new int[] {5, 6, 7, 14}) {
            assertEquals(GoProFragment.class, tapDrawerItem(item).getClass());
        }
    }

    private void redirectTo(WebView webView, String url) {
        // The redirect reaches the activity through a direct call to the WebView client's
        // onPageStarted, and no page is loaded.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    private void waitForSession() throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, idling the main looper so the task's
        // main-thread work can run; sessionTask must already be set.
        for (int i = 0; i < 200 && !activity.sessionTask.isFinished(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the task has not finished within that bound.
        assertTrue(activity.sessionTask.isFinished());
    }

    private static String lastMessage() {
        // Reads the message of the most recent alert dialog, where the activity shows its errors.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The page of the OAuth dialog sends the browser on to the redirect address. */
    private static String redirectOf(String page) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // Takes the redirect target from the page's url= value, up to the closing quote.
            Matcher redirect = Pattern.compile("url=([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(redirect.find());
            return redirect.group(1);
        }
    }
}
