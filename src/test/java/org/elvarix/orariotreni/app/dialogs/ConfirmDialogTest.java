/*
 * Checks ConfirmDialog, which asks for the master password and compares it with the check value
 * stored under "encryption_key". A wrong password leaves the dialog open with an error on the
 * field and no callback. The right one calls onKeyEntered with the typed text and closes the
 * dialog. The negative button calls onCancel whatever has been typed. The last test shows that
 * showing WelcomeDialog once marks the welcome as seen in Analytics.
 */
package org.elvarix.orariotreni.app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import app.common.util.helpers.Analytics;

import org.elvarix.orariotreni.app.activities.ThemedActivityTest;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    /**
     * Each callback is recorded as a string, so the order and content of the calls can be checked
     * with a single toString.
     */
    private final List<String> calls = new ArrayList<>();
    private final DialogCallback callback = new DialogCallback() {
        @Override
        public void onKeyEntered(String key) {
            calls.add("key " + key);
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }
    };

    private ConfirmDialog showDialog() {
        // The dialog gets a context wrapped in the app's blue theme, because AlertDialog from the
        // support library needs an AppCompat theme to inflate.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Treni_Blue);
        ConfirmDialog dialog = new ConfirmDialog(context, callback);
        dialog.show();
        return dialog;
    }

    private void confirm(ConfirmDialog dialog, String password) {
        findEditText(dialog).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click left queued, so the check, callback and
        // dismiss happen before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText findEditText(AlertDialog dialog) {
        // The password field is taken as the first child of the dialog's custom container, so this
        // breaks if anything is placed before it.
        android.view.ViewGroup custom = (android.view.ViewGroup) dialog.findViewById(R.id.custom);
        return (EditText) custom.getChildAt(0);
    }

    @Test
    public void callsBackWithTypedPasswordOnlyWhenRightAndNotOnCancel() {
        // Only the check value of "s3cret" is stored, not the password itself.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putString("encryption_key", ConfirmDialog.checkValue("s3cret"));
        ConfirmDialog dialog = showDialog();
        confirm(dialog, "wrong");
        assertTrue(calls.isEmpty());
        assertTrue(dialog.isShowing());
        assertNotNull(findEditText(dialog).getError());
        confirm(dialog, "s3cret");
        assertEquals("[key s3cret]", calls.toString());
        assertFalse(dialog.isShowing());

        calls.clear();
        dialog = showDialog();
        findEditText(dialog).setText("s3cret");
        // The field holds the right password, yet cancelling must still call only onCancel.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void welcomeDialogIsSeenOnceShown() {
        assertFalse(Analytics.hasSeenWelcome(RuntimeEnvironment.getApplication()));
        // The activity class from ThemedActivityTest gives WelcomeDialog a themed host to show in.
        WelcomeDialog.show(Robolectric.buildActivity(ThemedActivityTest.PlainActivity.class).setup().get());
        assertTrue(Analytics.hasSeenWelcome(RuntimeEnvironment.getApplication()));
    }
}
