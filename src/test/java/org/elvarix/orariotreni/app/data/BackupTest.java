/*
 * Checks Backup's export and restore. The first test fills preferences, an encryption key, an
 * account, a recent search and a licence, exports them, then changes that state and restores. A
 * wrong password must leave everything as it is; the right one brings back the exported values,
 * but the licence stays as it was just before the restore. The second test expects restore to
 * throw IOException both for an archive whose metadata declares a higher appVer and for an empty
 * text file.
 */
package org.elvarix.orariotreni.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import app.common.util.helpers.Analytics;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.elvarix.orariotreni.app.db.Accounts;
import org.elvarix.orariotreni.app.db.RecentSearch;
import org.elvarix.orariotreni.app.dialogs.ConfirmDialog;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.db.Account;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance(context);

    /**
     * Saves an account under the key "master", with a password derived from the username, so the
     * restored account can be told apart from the one saved after export.
     */
    private void saveAccount(String username) {
        Account account = new Account();
        account.username = username;
        account.password = "pw-" + username;
        Accounts.saveAccount(context, account, "master");
    }

    @Test
    public void restoreBringsBackSettingsAndDataWithTheBackupsPasswordButNoLicence() throws IOException {
        prefs.putInt("theme", 2);
        prefs.putLong("updates_last_check", 1234567890123L);
        // The stored key is the check value of "master", which is why the exported file is
        // expected to need a password.
        prefs.setEncryptionKey(ConfirmDialog.checkValue("master"));
        saveAccount("dario");
        RecentSearch.save(new RecentSearch("Milano Centrale", "Torino Porta Nuova"));
        // A licence is saved before export so the test can show that restoring does not bring it
        // back.
        Analytics.saveLicense(context, "account");
        File file = Backup.getFile(context);
        Backup.export(context, file);
        assertTrue(Backup.readMetadata(file).needsPassword);

        Analytics.saveLicense(context, Analytics.LICENSE_NONE);
        prefs.putInt("theme", 0);
        // After export every account is deleted and a different one is saved. A successful restore
        // must replace it, leaving exactly one account with the exported password.
        Accounts.deleteAccounts(context, Account.TYPE_ALL);
        saveAccount("elena");
        // With a wrong password, restore returns false and applies nothing, as the theme still at
        // 0 shows.
        assertFalse(Backup.restore(context, file, "wrong"));
        assertEquals(0, prefs.getTheme());

        assertTrue(Backup.restore(context, file, "master"));
        assertEquals(2, prefs.getTheme());
        assertEquals(1234567890123L, prefs.getLong("updates_last_check", 0));
        List<Account> accounts = Accounts.loadAccounts(context, Account.TYPE_ALL, "master");
        assertEquals(1, accounts.size());
        assertEquals("pw-dario", accounts.get(0).password);
        assertEquals("Torino Porta Nuova", RecentSearch.loadAll().get(0).arrival);
        // After restoring, the licence is none, the value set just before the restore, even though
        // "account" was saved at export time.
        assertEquals(Analytics.LICENSE_NONE, Analytics.getLicense(context));
    }

    @Test
    public void filesThatAreNoBackupOrOfALaterVersionAreRefused() throws IOException {
        File file = new File(context.getFilesDir(), "other.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Writes the three entries a backup holds. All are empty JSON objects except the
            // metadata, whose appVer of 900 marks the file as coming from a later version.
            for (String name : new String[] { "metadata.json", "settings.json", "data.json" }) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write((name.startsWith("metadata") ? "{\"appVer\":900}" : "{}").getBytes(StandardCharsets.UTF_8));
            }
        }
        // Runs restore twice: first on the archive, then on an empty plain file created at the end
        // of the first pass. Both must throw IOException; if restore returns instead, the test
        // fails.
        for (int i = 0; i < 2; i++) {
            try {
                Backup.restore(context, file, null);
                fail("restored " + file);
            } catch (IOException expected) {
                // refused
            }
            file = new File(context.getFilesDir(), "plain.txt");
            new FileOutputStream(file).close();
        }
    }
}
