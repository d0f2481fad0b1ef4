/*
 * Holds one stop of a route, with its scheduled and actual times and platforms, position and
 * status flags, and can travel as a Parcelable. The constructor that takes a Parcel reads the
 * strings, then the two coordinates, then one boolean array, in the same order writeToParcel
 * writes them.
 */
package org.elvarix.orariotreni.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stop of a train's route; times are "HH:mm" as the services give them.
 */
public class Stop implements Parcelable {
    public String station;
    public String departureTime;
    public String arrivalTime;
    public String platform;
    public String actualDeparture;
    public String actualArrival;
    public String actualPlatform;
    public double latitude;
    public double longitude;
    public boolean cancelled;
    public boolean passed;
    public boolean special;

    public Stop() {
    }

    /**
     * The read order must match writeToParcel exactly, because the Parcel holds the values back to
     * back with no names.
     */
    protected Stop(Parcel in) {
        station = in.readString();
        departureTime = in.readString();
        arrivalTime = in.readString();
        platform = in.readString();
        actualDeparture = in.readString();
        actualArrival = in.readString();
        actualPlatform = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // The three flags come last, packed as a single array of length 3 (cancelled, passed,
        // special), mirroring the array written at the end of writeToParcel.
        boolean[] flags = new boolean[3];
        in.readBooleanArray(flags);
        cancelled = flags[0];
        passed = flags[1];
        special = flags[2];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(station);
        dest.writeString(departureTime);
        dest.writeString(arrivalTime);
        dest.writeString(platform);
        dest.writeString(actualDeparture);
        dest.writeString(actualArrival);
        dest.writeString(actualPlatform);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // If a flag is added here, the array length and the indexes in the Parcel constructor must
        // change with it.
        dest.writeBooleanArray(new boolean[]{cancelled, passed, special});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Stop> CREATOR = new Parcelable.Creator<Stop>() {
        @Override
        public Stop createFromParcel(Parcel in) {
            return new Stop(in);
        }

        @Override
        public Stop[] newArray(int size) {
            return new Stop[size];
        }
    };
}
