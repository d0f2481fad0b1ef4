package org.elvarix.orariotreni.app.activities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Timetable;

/**
 * What a timetable search brought: the service's answer, its solutions as the rows of the results
 * list in the chosen order and, when it failed, whether the network failed or which HTTP status
 * the service answered (0 when it answered).
 */
public class SearchResult {
    /** The orders of R.array.solutionSortingTypes. */
    public static final int SORT_DEPARTURE = 0;
    public static final int SORT_ARRIVAL = 1;
    public static final int SORT_DURATION = 2;
    public static final int SORT_TRANSFERS = 3;

    public List<Object> items = new ArrayList<>();
    public Timetable response;
    public boolean networkError;
    public int statusCode;
    /** The departures searched so far: from (included) to to (excluded). */
    public DateTime from;
    public DateTime to;
    /** The BlaBlaCar rides head the rows, whatever the order. */
    public boolean blablacarFirst;

    /** Rebuilds the rows from the answer's solutions in the given order. */
    public void sort(final int sorting) {
        items = new ArrayList<>();
        if (response == null) {
            return;
        }
        List<Solution> solutions = new ArrayList<>(response.solutions);
        Collections.sort(solutions, new Comparator<Solution>() {
            @Override
            public int compare(Solution a, Solution b) {
                if (blablacarFirst && (a.provider == Timetable.Provider.BLABLACAR) != (b.provider == Timetable.Provider.BLABLACAR)) {
                    return a.provider == Timetable.Provider.BLABLACAR ? -1 : 1;
                }
                int order = Long.compare(key(a, sorting), key(b, sorting));
                return order != 0 ? order : Long.compare(key(a, SORT_DEPARTURE), key(b, SORT_DEPARTURE));
            }
        });
        items.addAll(solutions);
    }

    /**
     * Adds a page of earlier (from before this span) or later solutions, whose span then joins
     * this one; the rows are sorted again.
     */
    public void add(SearchResult page, int sorting) {
        if (page.to.isAfter(to)) {
            response.solutions.addAll(page.response.solutions);
            to = page.to;
        } else {
            response.solutions.addAll(0, page.response.solutions);
            from = page.from;
        }
        sort(sorting);
    }

    private static long key(Solution solution, int sorting) {
        long departure = solution.trips.get(0).departureTime.getMillis();
        long arrival = solution.trips.get(solution.trips.size() - 1).arrivalTime.getMillis();
        switch (sorting) {
            case SORT_ARRIVAL:
                return arrival;
            case SORT_DURATION:
                return arrival - departure;
            case SORT_TRANSFERS:
                return solution.trips.size();
            default:
                return departure;
        }
    }
}
