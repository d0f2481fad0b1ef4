/*
 * Stored row for one route solution of a saved timetable, linked by the timetable foreign key and
 * ordered within it by the n sequence column. Its trips list holds child rows that SavedTimetables
 * saves and loads separately.
 */
package org.elvarix.orariotreni.db;

import java.util.List;

import org.elvarix.orm.annotations.ForeignKey;
import org.elvarix.orm.annotations.Sequence;

public class SolutionDAO {
    private long id;
    @ForeignKey(TimetableDAO.class) public long timetable;
    public String provider;
    public String price;
    public String duration;
    /**
     * Zero-based position within the timetable, stored in column n, which loadTimetable sorts on.
     */
    @Sequence("n") public int index;
    public List<TripDAO> trips;

    public long getId() {
        return id;
    }

    public static SolutionDAO build(String provider, String price, String duration, int index, List<TripDAO> trips) {
        SolutionDAO dao = new SolutionDAO();
        dao.provider = provider;
        dao.price = price;
        dao.duration = duration;
        dao.index = index;
        dao.trips = trips;
        return dao;
    }
}
