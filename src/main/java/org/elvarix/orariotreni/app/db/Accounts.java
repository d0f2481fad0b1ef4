/*
 * Stores user accounts through UserStore. Personal fields go through Analytics.encrypt on save and
 * Analytics.decrypt on load, under a key that becomes the package name when null. encryptAccount
 * and decryptAccount copy an account into a new object, transforming password, card, name,
 * surname, email, phone and vat and copying the other fields unchanged. The load, search and save
 * methods wrap these around UserStore calls, and changeKey chains loadAccounts and saveAccounts to
 * move every account from one key to another.
 */
package org.elvarix.orariotreni.app.db;

import app.common.util.helpers.Analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.elvarix.orm.Operator;
import org.elvarix.orm.Query;
import org.elvarix.orm.SortOrder;
import org.elvarix.orm.UserStore;
import org.elvarix.orariotreni.db.Account;

public class Accounts {

    public static Account decryptAccount(Account account, String key) {
        // A null input gives a null result, so load and search pass a missing row through as null.
        if (account == null)
            return null;

        // The input object is left untouched; the result is a fresh copy.
        Account item = new Account();
        item.id = account.id;
        item.accountName = account.accountName;
        item.username = account.username;
        item.password = Analytics.decrypt(key, account.password);
        item.card = Analytics.decrypt(key, account.card);
        item.name = Analytics.decrypt(key, account.name);
        item.surname = Analytics.decrypt(key, account.surname);
        item.email = Analytics.decrypt(key, account.email);
        item.phone = Analytics.decrypt(key, account.phone);
        item.vat = Analytics.decrypt(key, account.vat);
        item.type = account.type;
        item.points = account.points;
        item.hasSynced = account.hasSynced;
        item.business = account.business;

        return item;
    }

    // delete an account
    public static void deleteAccount(Context ctx, Account account) {
        // Null accounts and id -1 are skipped; ctx is not used here.
        if (account != null && account.id != -1)
            UserStore.delete(account);
    }

    public static void deleteAccounts(Context ctx, int type) {
        Query query = UserStore.query(Account.class);
        // TYPE_ALL drops the filter, so every account is deleted.
        if (type != Account.TYPE_ALL) {
            query.where("type", Operator.EQUAL, type);
        }
        query.delete();
    }

    public static Account encryptAccount(Account account, String key) {
        // Works on a copy, so the caller's account keeps its plain values after saving.
        Account item = new Account();
        item.id = account.id;
        item.accountName = account.accountName;
        item.username = account.username;
        item.password = Analytics.encrypt(key, account.password);
        item.card = Analytics.encrypt(key, account.card);
        item.name = Analytics.encrypt(key, account.name);
        item.surname = Analytics.encrypt(key, account.surname);
        item.email = Analytics.encrypt(key, account.email);
        item.phone = Analytics.encrypt(key, account.phone);
        item.vat = Analytics.encrypt(key, account.vat);
        item.type = account.type;
        item.points = account.points;
        item.hasSynced = account.hasSynced;
        item.business = account.business;
        return item;
    }

    /**
     * Encrypts every stored account again, from oldKey to newKey (a null key is the package name,
     * as in load), when the master password is set, changed or removed.
     */
    public static void changeKey(Context ctx, String oldKey, String newKey) {
        SQLiteDatabase db = UserStore.database();
        // Reading under the old key and writing under the new one share one transaction; if either
        // throws, endTransaction runs without setTransactionSuccessful and the transaction is
        // rolled back.
        db.beginTransaction();
        try {
            saveAccounts(ctx, loadAccounts(ctx, Account.TYPE_ALL, oldKey), newKey);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static boolean hasAccount() {
        return UserStore.count(Account.class) > 0;
    }

    // get an account out of the database
    public static Account load(Context ctx, long id, String key) {
        if (key == null)
            key = ctx.getPackageName();
        Account item = UserStore.load(Account.class, id);
        return decryptAccount(item, key);
    }

    public static List<Account> loadAccounts(Context ctx, int type, String key) {
        // Results are ordered by type ascending; TYPE_ALL skips the type filter.
        Query query = UserStore.query(Account.class).orderBy("type", SortOrder.ASC);
        if (type != Account.TYPE_ALL) {
            query.where("type", Operator.EQUAL, type);
        }
        List<Account> items = query.list();
        List<Account> accounts = new ArrayList<>(items.size());

        if (key == null)
            key = ctx.getPackageName();

        for (Account item : items)
            accounts.add(decryptAccount(item, key));

        return accounts;
    }

    // save an account into the database
    public static void saveAccount(Context ctx, Account account, String key) {
        if (key == null)
            key = ctx.getPackageName();
        // Only the encrypted copy reaches UserStore, carrying the same id as the input.
        UserStore.save(encryptAccount(account, key));
    }

    public static void saveAccounts(Context ctx, List<Account> accounts, String key) {
        for (Account account : accounts) {
            saveAccount(ctx, account, key);
        }
    }

    public static Account search(Context ctx, String username, int type, String key) {
        if (key == null)
            key = ctx.getPackageName();
        // Takes the first account matching both username and type; username is matched as stored,
        // since it is never encrypted.
        Account item = UserStore.query(Account.class)
                .where("username", Operator.EQUAL, username)
                .where("type", Operator.EQUAL, type)
                .first();
        return decryptAccount(item, key);
    }

}
