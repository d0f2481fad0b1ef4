/*
 * Mutable pair of floats x and y, with value equality, a matching hash and parcel support that
 * writes x then y.
 */
package com.ixridor.sdk.network.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PointF implements Parcelable, Serializable
{
    public static final Creator<PointF> CREATOR;
    public float x;
    public float y;

    static {
        CREATOR = new PointFCreator();
    }

    public PointF() {
    }

    public PointF(final float x, final float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(final Object o) {
        // The loop body returns on its first pass. Float.compare is used instead of ==, so NaN
        // equals NaN here and 0.0f does not equal -0.0f.
        while (true) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (this.getClass() != o.getClass()) {
                return false;
            }
            final PointF pointF = (PointF)o;
            if (Float.compare(pointF.x, this.x) != 0) {
                return false;
            }
            if (Float.compare(pointF.y, this.y) != 0) {
                return false;
            }
            return true;
        }
    }

    @Override
    public int hashCode() {
        int xBits;
        // The test -0.0f != 0.0f is false, so both zeros hash to 0. Equal points therefore still
        // get equal hashes, even though equals tells the two zeros apart.
        if (this.x != 0.0f) {
            xBits = Float.floatToIntBits(this.x);
        }
        else {
            xBits = 0;
        }
        int yBits;
        if (this.y != 0.0f) {
            yBits = Float.floatToIntBits(this.y);
        }
        else {
            yBits = 0;
        }
        // For example, the point (0, 0) hashes to 0.
        return xBits * 31 + yBits;
    }

    @Override
    public String toString() {
        return "PointF(" + this.x + ", " + this.y + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeFloat(this.x);
        parcel.writeFloat(this.y);
    }
}
