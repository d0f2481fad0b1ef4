/*
 * Holds one leg of a solution, with its train, its live state and its times, and can travel as a
 * Parcelable. Nested Parcelables are read with their own class loaders, and the two Joda DateTime
 * values go through Java serialization. Reads and writes use the same field order.
 */
package org.elvarix.orariotreni.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

/**
 * One train of a solution, from a station to another at given times.
 */
public class Trip implements Parcelable {
    public Train train;
    public Realtime realtime;
    public String from;
    public String to;
    public DateTime departureTime;
    public DateTime arrivalTime;
    /** The operator's page with the train's details, and the session cookie it needs. */
    public String detailsUrl;
    public String detailsCookie;

    public Trip() {
    }

    protected Trip(Parcel in) {
        // readParcelable needs a class loader that knows Train and Realtime, hence each class's
        // own.
        train = in.readParcelable(Train.class.getClassLoader());
        realtime = in.readParcelable(Realtime.class.getClassLoader());
        from = in.readString();
        to = in.readString();
        // DateTime is not a Parcelable, so it is written and read as a Serializable and cast back
        // here.
        departureTime = (DateTime) in.readSerializable();
        arrivalTime = (DateTime) in.readSerializable();
        detailsUrl = in.readString();
        detailsCookie = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here (train, realtime, from, to, the two times, then the details
        // fields) is the order the Parcel constructor reads.
        dest.writeParcelable(train, flags);
        dest.writeParcelable(realtime, flags);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeSerializable(departureTime);
        dest.writeSerializable(arrivalTime);
        dest.writeString(detailsUrl);
        dest.writeString(detailsCookie);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Trip> CREATOR = new Parcelable.Creator<Trip>() {
        @Override
        public Trip createFromParcel(Parcel in) {
            return new Trip(in);
        }

        @Override
        public Trip[] newArray(int size) {
            return new Trip[size];
        }
    };
}
