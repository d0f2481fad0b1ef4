package org.elvarix.orariotreni.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A train run: its name, category and agency, with its route and live state once loaded.
 */
public class Train implements Parcelable {
    public String name;
    public String category;
    public String agency;
    /** The route holds only part of the train's stops. */
    public boolean partialRoute;
    /** The service kind of the train, as the timetable gives it. */
    public int service;
    public List<Stop> stops;
    public Realtime realtime;

    public Train() {
    }

    protected Train(Parcel in) {
        name = in.readString();
        category = in.readString();
        agency = in.readString();
        partialRoute = in.readInt() != 0;
        service = in.readInt();
        stops = in.createTypedArrayList(Stop.CREATOR);
        realtime = in.readParcelable(Realtime.class.getClassLoader());
    }

    /**
     * Category and number, e.g. "IC 594".
     */
    public String toShortString() {
        return category == null || category.isEmpty() ? name : category + " " + name;
    }

    /**
     * Depends on agency, category and name only, so it identifies the train run.
     */
    @Override
    public String toString() {
        return agency + " " + toShortString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(category);
        dest.writeString(agency);
        dest.writeInt(partialRoute ? 1 : 0);
        dest.writeInt(service);
        dest.writeTypedList(stops);
        dest.writeParcelable(realtime, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Train> CREATOR = new Parcelable.Creator<Train>() {
        @Override
        public Train createFromParcel(Parcel in) {
            return new Train(in);
        }

        @Override
        public Train[] newArray(int size) {
            return new Train[size];
        }
    };
}
