/*
 * Stored row for one trip of a saved solution, holding endpoints, times, train data, a details
 * link and cookie, and its position. The realtime and stops fields hold child rows that
 * SavedTimetables saves or loads separately, and the solution foreign key links the trip to its
 * parent.
 */
package org.elvarix.orariotreni.db;

import java.util.List;

import org.joda.time.DateTime;
import org.elvarix.orm.annotations.ForeignKey;
import org.elvarix.orm.annotations.Sequence;

public class TripDAO {
    private long id;
    @ForeignKey(SolutionDAO.class) public long solution;
    public String departure;
    public String arrival;
    public DateTime departureTime;
    public DateTime arrivalTime;
    public String agency;
    public String category;
    public String name;
    public String detailsUrl;
    public String detailsCookie;
    /**
     * Copied from Train.service when saving and written back to Train.service by loadSolutions.
     */
    public int service;
    /**
     * build always sets this to an empty string, and loadSolutions never reads it back.
     */
    public String services;
    /**
     * Zero-based position within the solution, stored in column n and sorted on when loading.
     */
    @Sequence("n") public int index;
    public RealtimeDAO realtime;
    public List<StopDAO> stops;

    public long getId() {
        return id;
    }

    public static TripDAO build(String departure, String arrival, DateTime departureTime, DateTime arrivalTime, String agency, String category, String name, String detailsUrl, String detailsCookie, int service, int index, List<StopDAO> stops) {
        TripDAO dao = new TripDAO();
        dao.departure = departure;
        dao.arrival = arrival;
        dao.departureTime = departureTime;
        dao.arrivalTime = arrivalTime;
        dao.agency = agency;
        dao.category = category;
        dao.name = name;
        dao.index = index;
        dao.stops = stops;
        // build fills every field except the solution foreign key and realtime; saveTimetable sets
        // the foreign key after the parent solution is saved.
        dao.services = "";
        dao.detailsUrl = detailsUrl;
        dao.detailsCookie = detailsCookie;
        dao.service = service;
        return dao;
    }
}
