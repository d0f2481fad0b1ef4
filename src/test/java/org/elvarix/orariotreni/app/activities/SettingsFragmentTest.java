/*
 * Exercises the settings screen, opened from the drawer, against the preferences and account store
 * reached through the inherited prefs and context. Switches and spinners write preferences, and a
 * later open of the screen reads them back. Pro-only switches stay disabled on a free install. A
 * master password hides and restores the saved accounts' passwords. A backup file brings settings
 * back only with the right password. A premium login result turns on pro. Dialogs are read only
 * after idling, so that the one a click opens has been shown.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;

import app.common.util.helpers.Analytics;
import org.elvarix.appbackend.client.LoginActivity;
import org.elvarix.appbackend.client.model.BackendUser;
import org.elvarix.orariotreni.app.ScreenTest;
import org.elvarix.orariotreni.app.data.Backup;
import org.elvarix.orariotreni.app.db.Accounts;
import org.elvarix.orariotreni.app.dialogs.ConfirmDialog;
import org.elvarix.orariotreni.app.screens.settings.LegalActivity;
import org.elvarix.orariotreni.db.Account;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends ScreenTest {

    /**
     * Drawer item 8 is settings; calling this again after leaving gives a view whose controls the
     * test checks against what was stored.
     */
    private View settings() {
        return openFromDrawer(8).getView();
    }

    /**
     * Idles first so that the dialog a click posts has been shown; ShadowDialog then returns the
     * most recently shown one.
     */
    private static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * An account of one fixed type with a known username and password, used to see whether a
     * stored password reads back in clear.
     */
    private static Account account() {
        Account account = new Account();
        account.type = Account.TYPE_TRENORD;
        account.username = "carla";
        account.password = "treno1";
        return account;
    }

    @Test
    public void switchesAndSpinnersKeepTheUsersChoiceForTheNextStart() {
        View view = settings();
        SwitchCompat menuBack = view.findViewById(R.id.cbMenuBack);
        SwitchCompat download = view.findViewById(R.id.cbDownloadTickets);
        menuBack.performClick();
        download.performClick();
        assertTrue(prefs.isMenuBack());
        assertTrue(prefs.isDownloadTickets());
        // no sync, no download
        ((SwitchCompat) view.findViewById(R.id.cbSyncTickets)).performClick();
        assertFalse(prefs.isSyncTickets());
        // The download switch is reset on screen as well as in the preferences.
        assertFalse(download.isChecked());
        assertFalse(prefs.isDownloadTickets());
        // pro only on a free install
        assertFalse(view.findViewById(R.id.cbNotifyStrikes).isEnabled());
        assertFalse(view.findViewById(R.id.cbOSMMaps).isEnabled());

        ((Spinner) view.findViewById(R.id.spTheme)).setSelection(2);
        ((Spinner) view.findViewById(R.id.spLocation)).setSelection(3);
        ((Spinner) view.findViewById(R.id.spStartup)).setSelection(2);
        // Spinner selections reach their listeners through the looper, so the preferences are read
        // only after idling.
        idle();
        assertEquals(2, prefs.getTheme());
        // Location precision is read by key; 2 is only the fallback for a missing value.
        assertEquals(3, prefs.getInt("locationPrecision", 2));
        // Only the theme change toasts that a restart is needed.
        assertEquals(context.getString(R.string.restart_theme), ShadowToast.getTextOfLatestToast());

        // Opening the drawer without an item lands on the train search fragment; settings is then
        // reopened, so its controls are set again from storage.
        openFromDrawer();
        assertEquals(SearchTrainFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        view = settings();
        assertTrue(((SwitchCompat) view.findViewById(R.id.cbMenuBack)).isChecked());
        assertFalse(((SwitchCompat) view.findViewById(R.id.cbSyncTickets)).isChecked());
        assertEquals(2, ((Spinner) view.findViewById(R.id.spTheme)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) view.findViewById(R.id.spLocation)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) view.findViewById(R.id.spStartup)).getSelectedItemPosition());
        // showing the stored theme again is no change to restart for
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void proUnlocksTheMapAndStrikeSwitchesAndStyledMapsWaitWhileOsmIsOn() {
        // After pro(), the strike and map switches are enabled, unlike on the free install of the
        // previous test.
        pro();
        View view = settings();
        SwitchCompat osm = view.findViewById(R.id.cbOSMMaps);
        SwitchCompat strikes = view.findViewById(R.id.cbNotifyStrikes);
        assertTrue(strikes.isEnabled());
        strikes.performClick();
        // The default passed here is true, so reading false shows that the click turned
        // notifications off.
        assertFalse(prefs.getBoolean("strikes_notification", true));
        osm.performClick();
        assertTrue(prefs.useOsmMap.get());
        // While OSM maps are on, the styled maps switch is disabled, and turning OSM off enables
        // it again.
        assertFalse(view.findViewById(R.id.cbStyledMaps).isEnabled());
        osm.performClick();
        assertTrue(view.findViewById(R.id.cbStyledMaps).isEnabled());
    }

    @Test
    public void masterPasswordProtectsTheAccountsUntilTurnedOff() {
        // Saved with no key, so its password is stored readable.
        Accounts.saveAccount(context, account(), null);
        View view = settings();
        TextView encryption = view.findViewById(R.id.btEncryption);
        encryption.performClick();
        // Confirming the password dialog with no text leaves encryption off.
        ok(dialog(), null);
        assertEquals("", prefs.getEncryptionKey());

        encryption.performClick();
        ok(dialog(), "segreto");
        // The preference holds what checkValue gives for the password, and the button now offers
        // to disable encryption.
        assertEquals(ConfirmDialog.checkValue("segreto"), prefs.getEncryptionKey());
        assertEquals(context.getString(R.string.disable_data_encryption), encryption.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.btRemoveEncryption).getVisibility());
        // Once encryption is on, loading without the key gives a null password.
        assertNull(Accounts.loadAccounts(context, Account.TYPE_ALL, null).get(0).password);

        // the saved accounts are shown after the password
        view.findViewById(R.id.btAccounts).performClick();
        // While encrypted, listing accounts first asks for the password; the list dialog follows
        // it.
        ok(dialog(), "segreto");
        AlertDialog list = (AlertDialog) dialog();
        assertTrue(list.getListView().getAdapter().getItem(0).toString().contains("carla"));
        list.dismiss();
        // A second copy of the account is saved under the key, so the list later shows two
        // entries.
        Accounts.saveAccount(context, account(), "segreto");

        encryption.performClick();
        ok(dialog(), "segreto");
        // Turning encryption off with the right password clears the key, and passwords load
        // readable without one.
        assertEquals("", prefs.getEncryptionKey());
        assertEquals("treno1", Accounts.loadAccounts(context, Account.TYPE_ALL, null).get(0).password);
        assertEquals(View.GONE, view.findViewById(R.id.btRemoveEncryption).getVisibility());
        assertEquals(context.getString(R.string.enable_data_encryption), encryption.getText().toString());

        // a tap on a saved account offers to delete it
        view.findViewById(R.id.btAccounts).performClick();
        list = (AlertDialog) dialog();
        assertEquals(2, list.getListView().getCount());
        // Tapping the first row asks for confirmation. Once confirmed, one account is left and the
        // list is shown again with one row.
        list.getListView().performItemClick(null, 0, 0);
        ok(dialog(), null);
        assertEquals(1, Accounts.loadAccounts(context, Account.TYPE_ALL, null).size());
        assertEquals(1, ((AlertDialog) dialog()).getListView().getCount());
    }

    @Test
    public void aForgottenPasswordIsRemovedWithTheDataItProtects() {
        // The account is stored under the key and the key preference matches, as if the password
        // had been set earlier.
        Accounts.saveAccount(context, account(), "segreto");
        prefs.setEncryptionKey(ConfirmDialog.checkValue("segreto"));
        View view = settings();
        view.findViewById(R.id.btRemoveEncryption).performClick();
        // Removing encryption needs no password: the key is cleared and the saved accounts are
        // deleted, so none remain.
        ok(dialog(), null);
        assertEquals("", prefs.getEncryptionKey());
        assertTrue(Accounts.loadAccounts(context, Account.TYPE_ALL, null).isEmpty());
        view.findViewById(R.id.btAccounts).performClick();
        // With nothing saved, the accounts button shows a message instead of a list.
        assertEquals(context.getString(R.string.nothing_saved), message(dialog()));
    }

    @Test
    public void backupIsExportedAndImportedBackIntoTheScreenWithItsPassword() {
        prefs.setEncryptionKey(ConfirmDialog.checkValue("segreto"));
        View view = settings();
        // Backup.getFile gives the path that both the "not found" and the "exported" messages
        // name.
        File file = Backup.getFile(context);
        view.findViewById(R.id.btImportBackup).performClick();
        // Before any export, import reports that no backup exists at that path.
        assertEquals(context.getString(R.string.backup_not_found, file.getPath()), message(dialog()));
        view.findViewById(R.id.btExportBackup).performClick();
        assertEquals(context.getString(R.string.backup_exported, file.getPath()), message(dialog()));

        SwitchCompat menuBack = view.findViewById(R.id.cbMenuBack);
        // Changed after the export, so a successful import must bring back the exported value,
        // false.
        menuBack.performClick();
        assertTrue(prefs.isMenuBack());
        view.findViewById(R.id.btImportBackup).performClick();
        // A wrong password stops the import: a toast warns and the changed setting survives.
        ok(dialog(), "sbagliata");
        assertEquals(context.getString(R.string.master_password_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.isMenuBack());
        view.findViewById(R.id.btImportBackup).performClick();
        ok(dialog(), "segreto");
        assertEquals(context.getString(R.string.backup_imported), ShadowToast.getTextOfLatestToast());
        // The right password restores the exported settings, and the switch on screen follows.
        assertFalse(prefs.isMenuBack());
        assertFalse(menuBack.isChecked());
    }

    @Test
    public void aPremiumLoginActivatesProAndPrivacyAndLegalPagesOpen() {
        View view = settings();
        TextView login = view.findViewById(R.id.btLoginLogout);
        // With no user logged in, the button reads Login.
        assertEquals("Login", login.getText().toString());
        login.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        BackendUser user = new BackendUser();
        user.premium = true;
        // Delivers the login screen's OK result carrying a premium BackendUser, as if the user had
        // logged in.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("user", user));
        idle();
        // Pro status is read through Analytics.isPro, which now reports true.
        assertTrue(Analytics.isPro());
        assertEquals(context.getString(R.string.pro_version_activated), ShadowToast.getTextOfLatestToast());

        view.findViewById(R.id.btPrivacy).performClick();
        // Privacy starts an activity whose data is the privacy page's address.
        assertEquals("https://app.example/privacy", shadowOf(main).getNextStartedActivity().getDataString());
        view.findViewById(R.id.btLegalNotices).performClick();
        // The legal notices intent builds LegalActivity, whose web view is given HTML as data that
        // contains the notices heading.
        LegalActivity legal = Robolectric.buildActivity(LegalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String html = shadowOf((WebView) legal.findViewById(R.id.webView)).getLastLoadData().data;
        assertTrue(html.contains("<h2>Note legali</h2>"));
    }
}
