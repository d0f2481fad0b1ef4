package com.ixridor.sdk.network.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a PointF in the order PointF.writeToParcel writes it: x, then y.
 */
class PointFCreator implements Parcelable.Creator<PointF> {
    @Override
    public PointF createFromParcel(Parcel in) {
        float x = in.readFloat();
        return new PointF(x, in.readFloat());
    }

    @Override
    public PointF[] newArray(int size) {
        return new PointF[size];
    }
}
