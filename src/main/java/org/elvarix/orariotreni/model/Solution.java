package org.elvarix.orariotreni.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One way to travel between two stations: its trains, price and duration.
 */
public class Solution implements Parcelable {
    public Timetable.Provider provider;
    public List<Trip> trips = new ArrayList<Trip>();
    public String price;
    public String duration;
    /** A ticket can be bought for it in the app. */
    public boolean buyable;
    /** What the provider needs to sell it, and a provider's own extra value. */
    public String buyData;
    public String custom;

    public Solution() {
    }

    protected Solution(Parcel in) {
        String name = in.readString();
        provider = name == null ? null : Timetable.Provider.valueOf(name);
        in.readTypedList(trips, Trip.CREATOR);
        price = in.readString();
        duration = in.readString();
        buyable = in.readInt() != 0;
        buyData = in.readString();
        custom = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provider == null ? null : provider.name());
        dest.writeTypedList(trips);
        dest.writeString(price);
        dest.writeString(duration);
        dest.writeInt(buyable ? 1 : 0);
        dest.writeString(buyData);
        dest.writeString(custom);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Solution> CREATOR = new Parcelable.Creator<Solution>() {
        @Override
        public Solution createFromParcel(Parcel in) {
            return new Solution(in);
        }

        @Override
        public Solution[] newArray(int size) {
            return new Solution[size];
        }
    };
}
