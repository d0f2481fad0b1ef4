/*
 * Stores payment methods through UserStore. Five text fields (card number, first name, last name,
 * username and password) go through Analytics.encrypt on the way in and Analytics.decrypt on the
 * way out. Both use a key that falls back to the app package name when the password is null. Every
 * read returns newly built decrypted copies and every write saves a newly built encrypted copy, so
 * stored rows and the caller's objects are separate instances. changeKey reuses loadMethods and
 * encryptMethod to rewrite all rows under a new key.
 */
package org.elvarix.orariotreni.app.db;

import app.common.util.helpers.Analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.elvarix.orm.Operator;
import org.elvarix.orm.Query;
import org.elvarix.orm.UserStore;
import org.elvarix.orm.SortOrder;
import org.elvarix.orariotreni.db.PaymentMethod;

public class PaymentMethods {
    /**
     * Rows come back sorted by type ascending, and TYPE_ALL skips the type filter. The result has
     * the same size and order as the query result, with each row decrypted under the same key.
     */
    public static List<PaymentMethod> loadMethods(Context context, int type, String password) {
        Query query = UserStore.query(PaymentMethod.class).orderBy("type", SortOrder.ASC);
        if (type != PaymentMethod.TYPE_ALL) {
            query.where("type", Operator.EQUAL, type);
        }
        List<PaymentMethod> list = query.list();
        List<PaymentMethod> methods = new ArrayList<PaymentMethod>(list.size());

        // Without a password the package name is used as the key
        if (password == null) {
            password = context.getPackageName();
        }
        for (PaymentMethod method : list) {
            methods.add(decryptMethod(method, password));
        }
        return methods;
    }

    /**
     * Returns null when the store gives null for the id, because decryptMethod passes null
     * through.
     */
    public static PaymentMethod load(Context context, long id, String password) {
        if (password == null) {
            password = context.getPackageName();
        }
        return decryptMethod(UserStore.load(PaymentMethod.class, id), password);
    }

    /**
     * Each caller object is changed in place by the clearing rules in saveMethod.
     */
    public static void saveMethods(Context context, List<PaymentMethod> methods, String password) {
        for (PaymentMethod method : methods) {
            saveMethod(context, method, password);
        }
    }

    /**
     * The caller's object is changed before encryption, so the cleared fields and the copied name
     * stay on it after the call. Only the encrypted copy is handed to UserStore.save.
     */
    public static void saveMethod(Context context, PaymentMethod method, String password) {
        if (password == null) {
            password = context.getPackageName();
        }
        // Type 0 keeps card data; other types keep login credentials
        if (method.type == PaymentMethod.TYPE_CREDITCARD) {
            method.username = "";
            method.password = "";
        } else {
            // For login types the display name is taken from the username, so a null username
            // leaves name null.
            method.name = method.username;
            method.cardNumber = "";
        }
        UserStore.save(encryptMethod(method, password));
    }

    /**
     * TYPE_ALL deletes every payment method, and any other value deletes only the rows of that
     * type.
     */
    public static void deleteMethods(Context context, int type) {
        Query query = UserStore.query(PaymentMethod.class);
        if (type != PaymentMethod.TYPE_ALL) {
            query.where("type", Operator.EQUAL, type);
        }
        query.delete();
    }

    /**
     * A null method, or one whose id is -1, is ignored without reaching the store.
     */
    public static void deleteMethod(Context context, PaymentMethod method) {
        if (method != null && method.id != -1) {
            UserStore.delete(method);
        }
    }

    /**
     * Id, name, type, card type and expiry month and year are copied unchanged, so type can still
     * be filtered and sorted in queries.
     */
    public static PaymentMethod encryptMethod(PaymentMethod paymentMethod, String password) {
        PaymentMethod encrypted = new PaymentMethod();
        encrypted.id = paymentMethod.id;
        encrypted.name = paymentMethod.name;
        encrypted.type = paymentMethod.type;
        encrypted.cardNumber = Analytics.encrypt(password, paymentMethod.cardNumber);
        encrypted.firstName = Analytics.encrypt(password, paymentMethod.firstName);
        encrypted.lastName = Analytics.encrypt(password, paymentMethod.lastName);
        encrypted.username = Analytics.encrypt(password, paymentMethod.username);
        encrypted.password = Analytics.encrypt(password, paymentMethod.password);
        encrypted.cardType = paymentMethod.cardType;
        encrypted.cardMonth = paymentMethod.cardMonth;
        encrypted.cardYear = paymentMethod.cardYear;
        return encrypted;
    }

    /**
     * Mirrors encryptMethod with the same split between copied and transformed fields. Null input
     * returns null instead of throwing.
     */
    public static PaymentMethod decryptMethod(PaymentMethod paymentMethod, String password) {
        PaymentMethod decrypted = null;
        if (paymentMethod != null) {
            decrypted = new PaymentMethod();
            decrypted.id = paymentMethod.id;
            decrypted.name = paymentMethod.name;
            decrypted.type = paymentMethod.type;
            decrypted.cardNumber = Analytics.decrypt(password, paymentMethod.cardNumber);
            decrypted.firstName = Analytics.decrypt(password, paymentMethod.firstName);
            decrypted.lastName = Analytics.decrypt(password, paymentMethod.lastName);
            decrypted.username = Analytics.decrypt(password, paymentMethod.username);
            decrypted.password = Analytics.decrypt(password, paymentMethod.password);
            decrypted.cardType = paymentMethod.cardType;
            decrypted.cardMonth = paymentMethod.cardMonth;
            decrypted.cardYear = paymentMethod.cardYear;
        }
        return decrypted;
    }

    /**
     * Encrypts every stored payment method again, from oldPassword to newPassword (null is the
     * package name), when the master password is set, changed or removed. The fields stay as they
     * are: saveMethod would clear some of them by type.
     */
    public static void changeKey(Context context, String oldPassword, String newPassword) {
        // Only the new key is resolved here, because a null oldPassword is resolved inside
        // loadMethods.
        String key = newPassword != null ? newPassword : context.getPackageName();
        SQLiteDatabase db = UserStore.database();
        // All rows are rewritten in one transaction. If any load or save throws, endTransaction
        // runs without setTransactionSuccessful and the rewrite is rolled back, leaving every row
        // under the old key.
        db.beginTransaction();
        try {
            for (PaymentMethod method : loadMethods(context, PaymentMethod.TYPE_ALL, oldPassword)) {
                UserStore.save(encryptMethod(method, key));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts rows of every type. No key is needed because nothing is decrypted.
     */
    public static boolean hasMethods() {
        return UserStore.count(PaymentMethod.class) > 0;
    }
}
