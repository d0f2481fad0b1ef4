/*
 * Checks the static helpers of Analytics under Robolectric. It covers how the pro licence state
 * follows the saved licence, how the widget licence is read from the unlock app's content
 * provider, and the texts and callbacks of the message dialogs. It also covers the deterministic
 * encryption round trip and the normalising of station and train names. Licence checks call
 * refreshProState between each change and each isPro reading, because isPro reports the state of
 * the last refresh and not what was just saved.
 */
package app.common.util.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** The unlock app's licence provider, answering with the status a test sets. */
    public static class UnlockProvider extends ContentProvider {
        /**
         * Static, so the test can change the answer of the provider instance that Robolectric
         * creates without holding a reference to that instance.
         */
        public static String status;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // One row holding the status and an export column of 0. hasWidgetLicense reads this
            // row, and the second test shows that "licensed" counts as a licence while "expired"
            // does not.
            MatrixCursor cursor = new MatrixCursor(new String[]{"status", "export"});
            cursor.addRow(new Object[]{status, 0});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void licenceStateFollowsTheSavedLicence() {
        // No licence and no unlock app: free, and a settings value cannot stand in for a licence.
        AppPreferences.getInstance(context).putString("license", "unlock");
        // The refresh runs after the "license" settings value is written, so the assertions below
        // prove that value alone does not turn pro on.
        Analytics.refreshProState(context);
        assertFalse(Analytics.isPro());
        assertTrue(Analytics.isLiteVersion());
        assertFalse(Analytics.canUseOsm());
        assertEquals(Analytics.LICENSE_NONE, Analytics.getLicense(context));
        // No such package is installed in the test package manager, and with no provider
        // registered either, there is no widget licence.
        assertFalse(Analytics.isPackageInstalled(context, "com.example.fswidget"));
        assertFalse(Analytics.hasWidgetLicense(context));

        // A saved licence is in force once refreshed.
        Analytics.saveLicense(context, "unlock");
        // Saving changes nothing yet; isPro still reports the state of the last refresh.
        assertFalse(Analytics.isPro());
        Analytics.refreshProState(context);
        assertTrue(Analytics.isPro());
        assertTrue(Analytics.canUseOsm());

        // The unlock app's licence is withdrawn; an account licence is not.
        Analytics.unlockPro(context);
        Analytics.refreshProState(context);
        assertFalse(Analytics.isPro());
        assertEquals(Analytics.LICENSE_NONE, Analytics.getLicense(context));
        Analytics.saveLicense(context, "account");
        Analytics.unlockPro(context);
        Analytics.refreshProState(context);
        assertTrue(Analytics.isPro());
        // A null licence clears the saved one, and the next refresh drops pro again.
        Analytics.saveLicense(context, null);
        Analytics.refreshProState(context);
        assertFalse(Analytics.isPro());
    }

    @Test
    public void widgetLicenceIsWhatTheUnlockAppReports() {
        // Registers the provider under the authority that the licence query goes to. Without this
        // registration, as in the first test, hasWidgetLicense is false.
        Robolectric.setupContentProvider(UnlockProvider.class, "com.example.orariotreni.unlock.provider");
        UnlockProvider.status = "licensed";
        assertTrue(Analytics.hasWidgetLicense(context));
        UnlockProvider.status = "expired";
        assertFalse(Analytics.hasWidgetLicense(context));
    }

    @Test
    public void messageDialogsShowTheGivenTexts() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> calls = new ArrayList<>();

        // The title and message come from string resources. The listener belongs to the positive
        // button and records "ok" when that button is clicked.
        Analytics.showMessage(activity, R.string.analytics_error, R.string.analytics_on_time, (d, w) -> calls.add("ok"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertEquals("on time", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A title id of 0 gives an empty title, and the message can be plain text instead of a
        // resource id.
        Analytics.showMessage(activity, 0, "plain text", null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("", shadowOf(dialog).getTitle().toString());
        assertEquals("plain text", shadowOf(dialog).getMessage().toString());

        Analytics.showMessageWithAction(activity, R.string.analytics_on_time, (d, w) -> calls.add("action"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is not cancelable, so back or a touch outside does not close it; only the
        // action button does.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // This listener is a dismiss listener, so it runs when the dialog goes away rather than on
        // a button click.
        Analytics.showErrorDialog(activity, R.string.analytics_on_time, d -> calls.add("dismissed"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
        // Dismiss callbacks are delivered through the main looper, so the looper must run before
        // the list is read. The list shows that each of the three callbacks ran once, in order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[ok, action, dismissed]", calls.toString());
    }

    @Test
    public void encryptionRoundTripsOnlyWithTheSamePassword() {
        // The ciphertext differs from the text, yet the same password and text always give the
        // same ciphertext, which lets queries compare encrypted values.
        String secret = Analytics.encrypt("key-1", "mario@example.it");
        assertNotEquals("mario@example.it", secret);
        assertEquals(secret, Analytics.encrypt("key-1", "mario@example.it"));
        assertEquals("mario@example.it", Analytics.decrypt("key-1", secret));
        // A wrong password, or text that was never encrypted, decrypts to null instead of
        // throwing. A null plaintext encrypts to null.
        assertNull(Analytics.decrypt("key-2", secret));
        assertNull(Analytics.decrypt("key-1", "not encrypted"));
        assertNull(Analytics.encrypt("key-1", null));
    }

    @Test
    public void stationAndTrainNames() {
        // Known codes map to station names, and an unknown code comes back unchanged.
        assertEquals("Roma Termini", Analytics.stationName("RMT"));
        assertEquals("Milano Centrale", Analytics.stationName("MC_"));
        assertEquals("XYZ", Analytics.stationName("XYZ"));
        // A leading category word and everything from a slash are dropped, and the rest is
        // trimmed: "ita 9901/3456" gives "9901", and " bus " is only trimmed.
        assertEquals("9500", Analytics.normalizeTrainName("fr 9500"));
        assertEquals("9901", Analytics.normalizeTrainName("ita 9901/3456"));
        assertEquals("bus", Analytics.normalizeTrainName(" bus "));
    }
}
