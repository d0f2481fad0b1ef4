/*
 * Checks the encrypted account and card stores, and the move of an old SQLite database into the
 * current stores. Rows saved under a key read back fully only with that key. Read with another
 * key, the row is still found but its secret fields are null. Saving and reading with a null key
 * also round-trip. The legacy test builds the version-14 tables by hand and expects that opening
 * them through DBHelper.OpenHelper carries the searches, starred stations, trains and their stops
 * over.
 */
package org.elvarix.orariotreni.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import java.util.List;
import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.db.PaymentMethod;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LegacyAndKeysTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void accountsAndCardsReadBackOnlyWithTheirKey() {
        Account account = new Account();
        account.type = Account.TYPE_ITALO;
        account.username = "anna";
        account.password = "segreto";
        account.email = "anna@example.org";
        Accounts.saveAccount(context, account, "master");
        Account read = Accounts.search(context, "anna", Account.TYPE_ITALO, "master");
        assertEquals("segreto", read.password);
        assertEquals("anna@example.org", read.email);
        // With the wrong key the row is still found by username and type, but its password does
        // not decrypt and comes back null.
        assertNull(Accounts.search(context, "anna", Account.TYPE_ITALO, "wrong").password);
        // without a key the package name is the key
        account.username = "bruno";
        Accounts.saveAccount(context, account, null);
        assertEquals("segreto", Accounts.search(context, "bruno", Account.TYPE_ITALO, null).password);

        PaymentMethod card = new PaymentMethod();
        card.cardNumber = "4111111111111111";
        card.cardYear = 2030;
        PaymentMethods.saveMethod(context, card, "master");
        List<PaymentMethod> methods = PaymentMethods.loadMethods(context, card.type, "master");
        // The newly saved card is read from the end of the list returned for its type.
        assertEquals("4111111111111111", methods.get(methods.size() - 1).cardNumber);
        assertEquals(2030, methods.get(methods.size() - 1).cardYear);
        // Reading with another key gives a list of the same length, but the card number does not
        // decrypt.
        assertNull(PaymentMethods.loadMethods(context, card.type, "other").get(methods.size() - 1).cardNumber);
    }

    @Test
    public void legacyDatabaseMovesIntoTheStores() {
        File file = context.getDatabasePath("old.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE search (id INTEGER PRIMARY KEY AUTOINCREMENT, departure VARCHAR, arrival VARCHAR, last INT, starred INT DEFAULT 0)");
        old.execSQL("CREATE TABLE station (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, starred INT DEFAULT 0, last INT)");
        old.execSQL("CREATE TABLE train (id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, name VARCHAR, category VARCHAR, agency VARCHAR, starred INT, last INT)");
        old.execSQL("CREATE TABLE train_stop (n INT, id_train INT, departureTime VARCHAR, arrivalTime VARCHAR, station VARCHAR, longitude REAL, latitude REAL)");
        old.execSQL("INSERT INTO search (departure, arrival, last, starred) VALUES ('Roma', 'Pisa', 5, 1)");
        old.execSQL("INSERT INTO station (name, starred, last) VALUES ('Pisa Centrale', 1, 3)");
        old.execSQL("INSERT INTO train (id, title, name, category, agency, starred, last) VALUES (40, 'Mattina', '2301', 'RV', 'TI', 1, 9)");
        // Stops are inserted out of order, n 7 before n 3, with an empty string for the missing
        // time, so the later checks show that loaded stops are ordered by n.
        old.execSQL("INSERT INTO train_stop VALUES (7, 40, '08:10', '', 'Firenze', 11.2, 43.7)");
        old.execSQL("INSERT INTO train_stop VALUES (3, 40, '', '07:00', 'Pisa', 10.4, 43.7)");
        // The file is stamped version 14 before closing, so the helper below opens a database at
        // an older version.
        old.setVersion(14);
        old.close();

        // Opening and closing a writable database is the only step before the stores are read, so
        // it alone must do the move.
        new DBHelper.OpenHelper(context, "old.db").getWritableDatabase().close();

        RecentSearch search = RecentSearch.load("Roma", "Pisa");
        assertTrue(search.starred);
        assertEquals("Pisa Centrale", StarredStation.loadStarred().get(0).name);
        StarredTrain train = StarredTrain.loadAll().get(0);
        assertEquals("Mattina", train.title);
        // The train is found by its number and agency, and its stops come back with n 3 (Pisa)
        // before n 7 (Firenze).
        StarredTrain loaded = StarredTrain.load(context, "2301", "TI");
        assertEquals("Pisa", loaded.stops.get(0).station);
        assertEquals("Firenze", loaded.stops.get(1).station);
    }
}
