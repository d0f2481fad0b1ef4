/*
 * Carries a train run's live status between Android components as a Parcelable. The constructor
 * that takes a Parcel reads the fields in exactly the order writeToParcel writes them.
 * departureAlert derives a single yes/no from the delay and the platform fields, so the rest of
 * the app can tell whether a departure needs flagging.
 */
package org.elvarix.orariotreni.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The live state of a train run: where it is, how late, which platforms and what went wrong.
 */
public class Realtime implements Parcelable {
    public boolean departed;
    public boolean arrived;
    public boolean cancelled;
    public boolean partiallyCancelled;
    public boolean arrivedToDestination;
    public boolean departedFromOrigin;
    /** 0 when the state was read, else the service's error code. */
    public int errorCode;
    /** Delay in minutes; negative when early. */
    public int minutes;
    public String subTitle;
    public String checkpointLocation;
    public String checkpointTime;
    public long checkpointTimestamp;
    public String provider;
    public String departurePlatform;
    public String arrivalPlatform;
    public String actualDeparturePlatform;
    public String actualArrivalPlatform;

    public Realtime() {
    }

    protected Realtime(Parcel in) {
        // The six flags travel as one boolean array, so this length and the index order must stay
        // in step with the array built in writeToParcel.
        boolean[] flags = new boolean[6];
        in.readBooleanArray(flags);
        departed = flags[0];
        arrived = flags[1];
        cancelled = flags[2];
        partiallyCancelled = flags[3];
        arrivedToDestination = flags[4];
        departedFromOrigin = flags[5];
        // The reads from here on follow writeToParcel field by field, and a Parcel has no field
        // names. Adding, removing or reordering a field in only one of the two methods shifts
        // every later value.
        errorCode = in.readInt();
        minutes = in.readInt();
        subTitle = in.readString();
        checkpointLocation = in.readString();
        checkpointTime = in.readString();
        checkpointTimestamp = in.readLong();
        provider = in.readString();
        departurePlatform = in.readString();
        arrivalPlatform = in.readString();
        actualDeparturePlatform = in.readString();
        actualArrivalPlatform = in.readString();
    }

    /**
     * Something is worth showing before the train leaves: it is announced late or leaves from
     * another platform than the scheduled one.
     */
    public boolean departureAlert() {
        // Once the train has left or reached its stop, a departure alert no longer applies,
        // whatever the delay or platform say.
        if (departed || arrived) {
            return false;
        }
        // An empty or null actual platform counts as no change. Otherwise any difference counts,
        // including a null scheduled platform: scheduled null and actual "3" gives true.
        boolean platformChanged = actualDeparturePlatform != null && !actualDeparturePlatform.isEmpty()
                && !actualDeparturePlatform.equals(departurePlatform);
        // For example, minutes 5 with the same platform gives true, while minutes -2 (early) with
        // actual "2" and scheduled "2" gives false.
        return minutes > 0 || platformChanged;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[]{departed, arrived, cancelled, partiallyCancelled, arrivedToDestination, departedFromOrigin});
        dest.writeInt(errorCode);
        dest.writeInt(minutes);
        dest.writeString(subTitle);
        dest.writeString(checkpointLocation);
        dest.writeString(checkpointTime);
        dest.writeLong(checkpointTimestamp);
        dest.writeString(provider);
        dest.writeString(departurePlatform);
        dest.writeString(arrivalPlatform);
        dest.writeString(actualDeparturePlatform);
        dest.writeString(actualArrivalPlatform);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Realtime> CREATOR = new Parcelable.Creator<Realtime>() {
        @Override
        public Realtime createFromParcel(Parcel in) {
            return new Realtime(in);
        }

        @Override
        public Realtime[] newArray(int size) {
            return new Realtime[size];
        }
    };
}
