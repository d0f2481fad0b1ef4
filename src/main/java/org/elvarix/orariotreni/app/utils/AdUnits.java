package org.elvarix.orariotreni.app.utils;

/**
 * The ad placements of the screens: each is the master tag id the ad server knows it by.
 */
public final class AdUnits {
    /** Station board. */
    public static final int DEFAULT = 1001;
    /** Train details. */
    public static final int BANNER = 1002;
    /** Search results, where the banner promotes BlaBlaCar rides. */
    public static final int SEARCH_RESULTS = 1003;
    /** Timetable search form. */
    public static final int TIMETABLE = 1004;

    private AdUnits() {
    }
}
