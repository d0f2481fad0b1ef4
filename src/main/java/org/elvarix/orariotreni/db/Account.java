/*
 * Stored user account for a rail operator, holding credentials, contact, billing and points data,
 * with helpers that turn its numeric type code into a display label. The color field carries the
 * ORM's Ignored annotation, so it is not persisted.
 */
package org.elvarix.orariotreni.db;

import org.elvarix.orm.annotations.Ignored;

public class Account {
    public long id;

    public int type;
    public String accountName;
    public String username;
    public String password;
    public String email;
    public String phone;
    public String name;
    public String surname;
    public String vat;
    public String card;
    public boolean business;
    public boolean hasSynced;
    public double points;

    /**
     * TYPE_ALL is negative, so toString adds no label for it and typeToString returns an empty
     * string.
     */
    public static final int TYPE_ALL = -1;
    public static final int TYPE_TRENITALIA = 0;
    public static final int TYPE_ITALO = 1;
    public static final int TYPE_TRENORD = 2;
    public static final int TYPE_FSE = 3;

    @Ignored
    public int color;

    /**
     * Any code outside 0 to 3, TYPE_ALL included, maps to an empty string rather than failing.
     */
    public static String typeToString(int type) {
        String ret = "";
        switch (type) {
            case TYPE_TRENITALIA:
                ret = "Trenitalia";
                break;
            case TYPE_ITALO:
                ret = "Italo";
                break;
            case TYPE_TRENORD:
                ret = "Trenord";
                break;
            case TYPE_FSE:
                ret = "FSE";
                break;
        }
        return ret;
    }

    public String getType() {
        return typeToString(type);
    }

    @Override
    public String toString() {
        // Falls back to username when accountName is null or empty, and String.valueOf turns a
        // null username into "null"; accountName "" with username "u1" and type 1 gives "u1
        // (Italo)".
        String ret = String.valueOf(accountName != null && accountName.length() > 0 ? accountName : username);
        if (type >= 0) ret += " (" + typeToString(type) + ")";
        return ret;
    }

    public String toStringNoType() {
        // Unlike toString, this returns null when accountName is null or empty and username is
        // null, and it never appends a type.
        return accountName != null && !accountName.isEmpty() ? accountName : username;
    }
}
