package org.elvarix.orariotreni.model;

/**
 * An announced transport strike as the backend lists it: when, which sector and where, and whether
 * it was deferred or revoked since.
 */
public class Strike {
    public String id;
    /** Start and end day, "yyyy-MM-dd". */
    public String startDate;
    public String endDate;
    public String sector;
    public String description;
    /** The places and regions it affects, comma separated. */
    public String localities;
    public boolean deferred;
    public boolean revoked;
}
