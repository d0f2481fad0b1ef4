/*
 * Checks changeKey on Accounts and PaymentMethods. An account and a username-and-password payment
 * method are saved with no key, moved under "master", and read back fully only with it. They are
 * then moved back so no-key reads work again.
 */
package org.elvarix.orariotreni.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.db.PaymentMethod;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Setting and removing the master password encrypts the stored accounts and cards again. */
@RunWith(RobolectricTestRunner.class)
public class MasterPasswordTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void changeKeyMovesAccountsAndCardsToTheNewKeyAndBack() {
        Account account = new Account();
        account.type = Account.TYPE_TRENORD;
        account.username = "carla";
        account.password = "treno1";
        Accounts.saveAccount(context, account, null);
        PaymentMethod paypal = new PaymentMethod();
        paypal.type = PaymentMethod.TYPE_PAYPAL;
        paypal.username = "carla@example.org";
        paypal.password = "pp";
        PaymentMethods.saveMethod(context, paypal, null);

        // Each store is moved separately. Each changeKey call takes the old key and then the new
        // one, with null meaning no master password.
        Accounts.changeKey(context, null, "master");
        PaymentMethods.changeKey(context, null, "master");
        assertEquals("treno1", Accounts.loadAccounts(context, Account.TYPE_ALL, "master").get(0).password);
        // After the move, reading with no key still finds the row, but its password no longer
        // decrypts.
        assertNull(Accounts.loadAccounts(context, Account.TYPE_ALL, null).get(0).password);
        PaymentMethod read = PaymentMethods.loadMethods(context, PaymentMethod.TYPE_ALL, "master").get(0);
        assertEquals("carla@example.org", read.username);
        assertEquals("pp", read.password);
        assertNull(PaymentMethods.loadMethods(context, PaymentMethod.TYPE_ALL, null).get(0).password);
        // rows are re-encrypted in place, not added
        assertEquals(1, Accounts.loadAccounts(context, Account.TYPE_ALL, "master").size());

        Accounts.changeKey(context, "master", null);
        PaymentMethods.changeKey(context, "master", null);
        // Moving back from "master" to null makes no-key reads work again, both for an account
        // search and for the method list.
        assertEquals("treno1", Accounts.search(context, "carla", Account.TYPE_TRENORD, null).password);
        assertEquals("pp", PaymentMethods.loadMethods(context, PaymentMethod.TYPE_ALL, null).get(0).password);
    }
}
