/*
 * Saves search results as a tree of timetable, solution, trip and stop rows in the user store, and
 * rebuilds model objects from that tree. Saving first converts the models to DAOs, then writes
 * each parent before its children so that the parent's id can be copied into each child's foreign
 * key. Loading runs the other way, with one query per level ordered by the position column n, and
 * loadSolutions maps the loaded tree back to Solution objects. Positions come from list sizes at
 * insert time, so they start at 0 and follow input order.
 */
package org.elvarix.orariotreni.db;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.elvarix.orm.Operator;
import org.elvarix.orm.SortOrder;
import org.elvarix.orm.UserStore;
import org.elvarix.orariotreni.model.Realtime;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Stop;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.model.Trip;

public class SavedTimetables {
    /**
     * Walks solutions, trips and stops in input order, giving each item its position within its
     * parent, and saves the table with its single flag set to false.
     */
    public static long saveTimetable(String departure, String arrival, DateTime date, List<Solution> solutions) {
        List<SolutionDAO> solutionsDAO = new ArrayList<>(solutions.size());
        for (Solution solution : solutions) {
            List<TripDAO> tripsDAO = new ArrayList<>();
            for (Trip trip : solution.trips) {
                List<StopDAO> stopsDAO = new ArrayList<>();
                // A trip with no train or no stop list is saved with an empty stop list.
                if (trip.train != null && trip.train.stops != null) {
                    for (Stop stop : trip.train.stops) {
                        // stopsDAO.size() taken before the add is the stop's zero-based position,
                        // so the third stop gets index 2.
                        StopDAO stopDAO = StopDAO.build(stop.departureTime, stop.arrivalTime, stop.station, stop.platform, stopsDAO.size());
                        stopsDAO.add(stopDAO);
                    }
                }
                // A trip without a train is saved with no agency, category or name.
                Train train = trip.train != null ? trip.train : new Train();
                TripDAO tripDAO = TripDAO.build(trip.from, trip.to, trip.departureTime, trip.arrivalTime, train.agency, train.category, train.name, trip.detailsUrl, trip.detailsCookie, train.service, tripsDAO.size(), stopsDAO);
                tripsDAO.add(tripDAO);
            }
            // The provider is stored by its enum name so that loadSolutions can restore it with
            // valueOf.
            SolutionDAO solutionDAO = SolutionDAO.build(solution.provider.name(), solution.price, solution.duration, solutionsDAO.size(), tripsDAO);
            solutionsDAO.add(solutionDAO);
        }
        TimetableDAO table = TimetableDAO.build(departure, arrival, date, false, solutionsDAO);
        return saveTimetable(table);
    }

    /**
     * Expects table.solutions, each solution's trips and each trip's stops to be non-null lists,
     * and returns the table's id after saving. Trips' realtime rows are not written here.
     */
    public static long saveTimetable(TimetableDAO table) {
        // Each parent is saved before its id is read, and the same order repeats at every level,
        // so each child's foreign key takes its parent's stored id.
        UserStore.save(table);
        for (SolutionDAO solution : table.solutions) {
            solution.timetable = table.getId();
            UserStore.save(solution);
            for (TripDAO trip : solution.trips) {
                trip.solution = solution.getId();
                UserStore.save(trip);
                for (StopDAO stop : trip.stops) {
                    stop.trip = trip.getId();
                    UserStore.save(stop);
                }
            }
        }
        return table.getId();
    }

    /**
     * Returns null when no table has this id. Otherwise it fills solutions, trips, realtime and
     * stops with one query per item, each list sorted by n so the saved order comes back.
     */
    public static TimetableDAO loadTimetable(long id) {
        TimetableDAO table = UserStore.load(TimetableDAO.class, id);
        if (table == null) return null;
        table.solutions = UserStore.query(SolutionDAO.class).where("timetable", Operator.EQUAL, table.getId()).orderBy("n", SortOrder.ASC).list();
        for (SolutionDAO solution : table.solutions) {
            solution.trips = UserStore.query(TripDAO.class).where("solution", Operator.EQUAL, solution.getId()).orderBy("n", SortOrder.ASC).list();
            for (TripDAO trip : solution.trips) {
                // Realtime is looked up by trip id because RealtimeDAO uses the trip id as its
                // primary key; the result may be null, which loadSolutions checks.
                trip.realtime = UserStore.load(RealtimeDAO.class, trip.getId());
                trip.stops = UserStore.query(StopDAO.class).where("trip", Operator.EQUAL, trip.getId()).orderBy("n", SortOrder.ASC).list();
            }
        }
        return table;
    }

    /**
     * A null table gives an empty list. Otherwise the solutions, trips and stops lists must be
     * filled, as loadTimetable does.
     */
    public static List<Solution> loadSolutions(TimetableDAO table) {
        List<Solution> solutions = new ArrayList<>();
        if (table == null) return solutions;
        for (SolutionDAO solutionDAO : table.solutions) {
            Solution solution = new Solution();
            solution.duration = solutionDAO.duration;
            solution.price = solutionDAO.price;
            // Enum valueOf throws if the stored provider name matches no Timetable.Provider
            // constant.
            solution.provider = Timetable.Provider.valueOf(solutionDAO.provider);
            for (TripDAO tripDAO : solutionDAO.trips) {
                Trip trip = new Trip();
                // Every rebuilt trip gets a Train, even one saved without a train, which comes
                // back with null agency, category and name.
                trip.train = new Train();
                trip.train.agency = tripDAO.agency;
                trip.train.category = tripDAO.category;
                trip.train.name = tripDAO.name;
                trip.detailsUrl = tripDAO.detailsUrl;
                trip.detailsCookie = tripDAO.detailsCookie;
                if (tripDAO.realtime != null) {
                    RealtimeDAO rtDAO = tripDAO.realtime;
                    // Copies field by field into a plain Realtime, so the trip id is not carried
                    // over.
                    Realtime rt = new Realtime();

                    rt.arrived = rtDAO.arrived;
                    rt.departed = rtDAO.departed;
                    rt.cancelled = rtDAO.cancelled;
                    rt.partiallyCancelled = rtDAO.partiallyCancelled;
                    rt.subTitle = rtDAO.subTitle;
                    rt.checkpointLocation = rtDAO.checkpointLocation;
                    rt.checkpointTime = rtDAO.checkpointTime;
                    rt.checkpointTimestamp = rtDAO.checkpointTimestamp;
                    rt.minutes = rtDAO.minutes;
                    rt.departurePlatform = rtDAO.departurePlatform;
                    rt.arrivalPlatform = rtDAO.arrivalPlatform;
                    rt.actualDeparturePlatform = rtDAO.actualDeparturePlatform;
                    rt.actualArrivalPlatform = rtDAO.actualArrivalPlatform;
                    rt.errorCode = rtDAO.errorCode;
                    rt.departedFromOrigin = rtDAO.departedFromOrigin;
                    rt.arrivedToDestination = rtDAO.arrivedToDestination;

                    trip.realtime = rt;
                }
                // Stops are rebuilt in the order loaded, which is their saved position order.
                trip.train.stops = new ArrayList<>();
                for (StopDAO stopDAO : tripDAO.stops) {
                    Stop stop = new Stop();
                    stop.arrivalTime = stopDAO.arrivalTime;
                    stop.departureTime = stopDAO.departureTime;
                    stop.station = stopDAO.station;
                    stop.platform = stopDAO.platform;
                    trip.train.stops.add(stop);
                }
                trip.train.service = tripDAO.service;
                trip.from = tripDAO.departure;
                trip.to = tripDAO.arrival;
                trip.departureTime = tripDAO.departureTime;
                trip.arrivalTime = tripDAO.arrivalTime;
                solution.trips.add(trip);
            }
            solutions.add(solution);
        }
        return solutions;
    }

    /**
     * Returns every stored timetable row from a single query, with no ordering requested.
     */
    public static List<TimetableDAO> loadAll() {
        return UserStore.query(TimetableDAO.class).list();
    }

    public static void deleteTimetable(TimetableDAO table) {
        UserStore.delete(table);
    }

    /**
     * Deletes by id through a query, so no row has to be loaded first; an id with no match deletes
     * nothing.
     */
    public static void deleteTimetable(long id) {
        UserStore.query(TimetableDAO.class).where("id", Operator.EQUAL, id).delete();
    }
}
