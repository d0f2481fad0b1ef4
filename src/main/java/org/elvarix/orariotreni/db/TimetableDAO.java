/*
 * Stored header of a saved timetable search, with its endpoints, date, a single flag and its
 * solutions. SavedTimetables writes and reads the solutions as separate SolutionDAO rows keyed by
 * getId.
 */
package org.elvarix.orariotreni.db;

import java.util.List;

import org.joda.time.DateTime;

public class TimetableDAO {
    private long id;

    public String departure;
    public String arrival;
    public DateTime date;
    /**
     * saveTimetable in SavedTimetables always builds the table with this flag set to false.
     */
    public boolean single;
    public List<SolutionDAO> solutions;
    public long getId() {
        return id;
    }

    public static TimetableDAO build(String departure, String arrival, DateTime date, boolean single, List<SolutionDAO> solutions) {
        TimetableDAO table = new TimetableDAO();
        table.departure = departure;
        table.arrival = arrival;
        table.date = date;
        table.solutions = solutions;
        table.single = single;
        return table;
    }
}
