package org.elvarix.orariotreni.model;

/**
 * An announced transport strike as the backend lists it: who strikes, when, where, the guaranteed
 * service bands, and whether it was deferred or revoked since.
 */
public class Strike {
    public int id;
    /** The striking company or sector, e.g. "Trenitalia". */
    public String agency;
    public String title;
    /** The regions or places it affects, comma separated ("Nazionale" when it is nationwide). */
    public String localities;
    /** Start and end, in milliseconds. */
    public long start;
    public long end;
    /** The guaranteed service bands, e.g. "06:00-09:00, 18:00-21:00"; empty when none is given. */
    public String guaranteed;
    public boolean deferred;
    public boolean revoked;
}
