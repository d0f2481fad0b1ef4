/*
 * Opens the contacts screen from the drawer and checks its list, a header of contact buttons
 * followed by news rows, then the intent that each button sends. Every intent the activity starts
 * is read from its shadow one at a time, so each click must be followed by exactly one read. The
 * email button's send intent travels inside an outer intent, and a long press on it copies the
 * address instead. The second social button first tries an app scheme and opens a web profile when
 * only a browser resolves.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.elvarix.orariotreni.app.ScreenTest;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest extends ScreenTest {

    /**
     * Pops the next intent the activity started and returns its data URI; each call consumes one
     * intent and throws if none is pending.
     */
    private String nextUrl() {
        return shadowOf(main).getNextStartedActivity().getDataString();
    }

    @Test
    public void showsTheAppsNewsAndEachContactSendsItsIntent() throws Exception {
        // Drawer item 9 is the contacts screen, the same position MainActivityTest maps to
        // ContactsFragment.
        ListView list = openFromDrawer(9).getView().findViewById(R.id.list);
        // the contact buttons' header, then the English news
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // Once the news have loaded, the toolbar's progress item must be hidden again.
        assertFalse(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.progress).isVisible());
        // Position 1 is the first news row, right after the header at position 0.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Train Timetable 8.9.1", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        row.performClick();
        assertTrue(nextUrl().startsWith("https://app.example/news/v891"));

        View header = list.getAdapter().getView(0, null, list);
        header.findViewById(R.id.btEmail).performClick();
        // The email click starts an outer intent; the ACTION_SEND intent with the address and body
        // is carried in its EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body carries the app version line and ends with an empty request reason for the user
        // to fill in.
        assertTrue(body, body.contains("Versione App: 8.9.1 (Free)") && body.endsWith("Motivo della richiesta: "));
        // A long press starts nothing: it copies the address to the clipboard and confirms with a
        // toast.
        header.findViewById(R.id.btEmail).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("contact@app.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.email_copied), ShadowToast.getTextOfLatestToast());

        header.findViewById(R.id.btFacebook).performClick();
        assertEquals("https://www.facebook.com/exampletrainapp/", nextUrl());
        header.findViewById(R.id.btTwitter).performClick();
        assertEquals("twitter://user?screen_name=ExampleTrainApp", nextUrl());
        // without a Twitter app the profile opens in the browser
        shadowOf(main.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.twitter.com/ExampleTrainApp"));
        // The browser is registered for the web profile URL only, so after the app-scheme attempt
        // fails the web intent is the one that gets started.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, browser);
        header.findViewById(R.id.btTwitter).performClick();
        assertEquals("https://mobile.twitter.com/ExampleTrainApp", nextUrl());
    }
}
