/*
 * Stored row for one stop of a saved trip, holding times, station and platform as text, linked to
 * TripDAO by the trip foreign key.
 */
package org.elvarix.orariotreni.db;

import org.elvarix.orm.annotations.ForeignKey;
import org.elvarix.orm.annotations.Sequence;

public class StopDAO {
    private long id;
    @ForeignKey(TripDAO.class) public long trip;
    public String departureTime;
    public String arrivalTime;
    public String station;
    public String platform;
    /**
     * Zero-based position within the trip, stored in column n, which loadTimetable sorts on to
     * restore stop order.
     */
    @Sequence("n") public int index;

    public long getId() {
        return id;
    }

    public static StopDAO build(String departureTime, String arrivalTime, String station, String platform, int index) {
        StopDAO dao = new StopDAO();
        dao.departureTime = departureTime;
        dao.arrivalTime = arrivalTime;
        dao.station = station;
        dao.index = index;
        dao.platform = platform;
        return dao;
    }
}
