/*
 * Persisted real-time status of one saved trip. It extends the Realtime model with the trip id,
 * which is both its primary key and a foreign key to TripDAO, so each trip has at most one status
 * row. It crosses Android Parcels by writing the parent fields first and the trip id last, and
 * build turns a plain Realtime into a row.
 */
package org.elvarix.orariotreni.db;

import android.os.Parcel;
import android.os.Parcelable;

import org.elvarix.orm.annotations.ForeignKey;
import org.elvarix.orm.annotations.PrimaryKey;
import org.elvarix.orariotreni.model.Realtime;

public class RealtimeDAO extends Realtime {
    @ForeignKey(TripDAO.class)
    @PrimaryKey
    public long trip;

    public RealtimeDAO() {}

    /**
     * Must read in the same order as writeToParcel: the parent fields through super, then the trip
     * id.
     */
    RealtimeDAO(Parcel in) {
        super(in);
        trip = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(trip);
    }

    public static final Parcelable.Creator<RealtimeDAO> CREATOR = new Parcelable.Creator<RealtimeDAO>() {
        @Override
        public RealtimeDAO createFromParcel(Parcel in) {
            return new RealtimeDAO(in);
        }

        @Override
        public RealtimeDAO[] newArray(int size) {
            return new RealtimeDAO[size];
        }
    };

    /**
     * Copies rt into a new row keyed by tripId; when rt is null, only the trip id and the error
     * argument are set and every other field keeps its default.
     */
    public static RealtimeDAO build(long tripId, Realtime rt, int error) {
        RealtimeDAO dao = new RealtimeDAO();

        dao.trip = tripId;
        dao.errorCode = error;

        if (rt != null) {
            dao.arrived = rt.arrived;
            dao.departed = rt.departed;
            dao.cancelled = rt.cancelled;
            dao.partiallyCancelled = rt.partiallyCancelled;
            dao.subTitle = rt.subTitle;
            dao.checkpointLocation = rt.checkpointLocation;
            dao.checkpointTime = rt.checkpointTime;
            dao.checkpointTimestamp = rt.checkpointTimestamp;
            dao.minutes = rt.minutes;
            // The stored platform prefers the actual one when it is non-empty: planned "3" with
            // actual "5" stores "5", and actual "" stores "3".
            dao.departurePlatform = rt.actualDeparturePlatform != null && !rt.actualDeparturePlatform.isEmpty() ? rt.actualDeparturePlatform : rt.departurePlatform;
            dao.arrivalPlatform = rt.actualArrivalPlatform != null && !rt.actualArrivalPlatform.isEmpty() ? rt.actualArrivalPlatform : rt.arrivalPlatform;
            dao.actualDeparturePlatform = rt.actualDeparturePlatform;
            dao.actualArrivalPlatform = rt.actualArrivalPlatform;
            // When rt is present, its own errorCode replaces the error argument set earlier.
            dao.errorCode = rt.errorCode;

            dao.arrivedToDestination = rt.arrivedToDestination;
            dao.departedFromOrigin = rt.departedFromOrigin;
        }

        return dao;
    }
}
