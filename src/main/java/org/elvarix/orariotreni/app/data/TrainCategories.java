package org.elvarix.orariotreni.app.data;

/**
 * The categories Italian trains run under, as the timetables name them, in the order the category
 * filters list them: high speed, long distance, regional, then replacement buses.
 */
public final class TrainCategories {
    /** Frecciarossa, Frecciargento, Frecciabianca, Italo, EuroCity, EuroNight, Intercity (Notte), Regionale Veloce, Regionale, Suburbano, bus. */
    private static final String[] CATEGORIES = {"FR", "FA", "FB", "ITA", "EC", "EN", "IC", "ICN", "RV", "R", "S", "BUS"};

    private TrainCategories() {
    }

    /** A copy of the categories, so a caller may change its array. */
    public static String[] getAll() {
        return CATEGORIES.clone();
    }
}
