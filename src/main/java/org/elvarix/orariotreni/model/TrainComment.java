package org.elvarix.orariotreni.model;

/**
 * A traveller's report on a train: the delay seen, a note and where it was sent from.
 */
public class TrainComment {
    /** Minutes late, 0 when only a note is given. */
    public int delay;
    public String notes;
    /** The place the user chose to tell, null when none; with coordinates when they are known. */
    public String location;
    public Double latitude;
    public Double longitude;
    /** When it was posted, in milliseconds. */
    public long date;
}
