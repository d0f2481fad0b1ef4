package com.ixridor.sdk.network.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a Dimen in the order Dimen.writeToParcel writes it: width, then height.
 */
class DimenCreator implements Parcelable.Creator<Dimen> {
    @Override
    public Dimen createFromParcel(Parcel in) {
        int width = in.readInt();
        return new Dimen(width, in.readInt());
    }

    @Override
    public Dimen[] newArray(int size) {
        return new Dimen[size];
    }
}
