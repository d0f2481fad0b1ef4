package org.elvarix.orariotreni.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import org.elvarix.treni_lite.R;

/**
 * The answer to a timetable search: the solutions found, each provider's outcome and the server's
 * message and marketing link.
 */
public class Timetable {

    /**
     * The timetable sources; toString gives the label shown to the user.
     */
    public enum Provider {
        TRENITALIA("Trenitalia"),
        ITALO("Italo"),
        TRENORD("Trenord"),
        ORARIOTRENI("Treni Lite"),
        SIPAX("Sipax"),
        EAV("EAV"),
        GARGANO("Ferrovie del Gargano"),
        SNCF("SNCF"),
        FSE("FSE"),
        BLABLACAR("BlaBlaCar");

        private final String label;

        Provider(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Which solutions a search asks for; position is the index in the search form's spinner.
     */
    public enum SolutionsType {
        FASTEST(0, R.string.solutions_fastest),
        HIGHSPEED(1, R.string.solutions_highspeed),
        LOCAL(2, R.string.solutions_local),
        ALL(3, R.string.solutions_all);

        public final int position;
        public final int stringRes;

        SolutionsType(int position, int stringRes) {
            this.position = position;
            this.stringRes = stringRes;
        }
    }

    /**
     * One provider's outcome: result 0 is success; 101 and 102 an unknown departure or arrival,
     * 1001 no connection, 1002 maintenance, 1003 another error; message is the provider's text.
     */
    public static class TimetableResult {
        public int result;
        public String message;
    }

    public ArrayList<Solution> solutions = new ArrayList<Solution>();
    public Map<Provider, TimetableResult> searchResults = new EnumMap<Provider, TimetableResult>(Provider.class);
    public String message;
    public String blablacarLink;
    public String blablacarTag;
}
