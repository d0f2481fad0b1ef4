/*
 * Holds a station's name, coordinates, priority and optional codes, and can travel as a
 * Parcelable. Equality and hashing use only the name and coordinates, so two copies of the same
 * station still match whatever their priority, code or region.
 */
package org.elvarix.orariotreni.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A railway station with its position; priority 2 marks the main stations, 1 the mid-sized ones.
 */
public class Station implements Parcelable {
    public String name;
    public double latitude;
    public double longitude;
    public int priority;
    /** The station's code at the operators, and its region; either may be null. */
    public String code;
    public String region;

    public Station() {
    }

    public Station(String name, double latitude, double longitude, int priority, String code, String region) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.priority = priority;
        this.code = code;
        this.region = region;
    }

    protected Station(Parcel in) {
        // Java evaluates arguments left to right, so the reads come in the order writeToParcel
        // writes the fields: name, latitude, longitude, priority, code, region.
        this(in.readString(), in.readDouble(), in.readDouble(), in.readInt(), in.readString(), in.readString());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Station)) {
            return false;
        }
        Station s = (Station) o;
        // Priority, code and region are ignored here. String.valueOf lets two stations with null
        // names compare equal without a NullPointerException.
        return String.valueOf(name).equals(String.valueOf(s.name)) && latitude == s.latitude && longitude == s.longitude;
    }

    @Override
    public int hashCode() {
        // Hashing the name alone keeps equal stations in the same bucket, since equal stations
        // always have equal names.
        return String.valueOf(name).hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(priority);
        dest.writeString(code);
        dest.writeString(region);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Station> CREATOR = new Parcelable.Creator<Station>() {
        @Override
        public Station createFromParcel(Parcel in) {
            return new Station(in);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };
}
