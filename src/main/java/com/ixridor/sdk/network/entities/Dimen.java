/*
 * Mutable width and height pair of ints, with value equality, a simple hash and parcel support
 * that writes width then height.
 */
package com.ixridor.sdk.network.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Dimen implements Parcelable, Serializable
{
    public static final Creator<Dimen> CREATOR;
    public int height;
    public int width;

    static {
        CREATOR = new DimenCreator();
    }

    public Dimen() {
    }

    public Dimen(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public Dimen(final Dimen dimen) {
        this.width = dimen.width;
        this.height = dimen.height;
    }

    @Override
    public boolean equals(final Object o) {
        // Only objects of exactly this class compare equal, so a subclass instance never equals a
        // Dimen even when the sizes match.
        return this == o || (o != null && this.getClass() == o.getClass() && this.width == ((Dimen)o).width && this.height == ((Dimen)o).height);
    }

    @Override
    public int hashCode() {
        // For 320 by 50 this gives 31 * 320 + 50 = 9970. Different sizes can share a hash: 0 by 31
        // and 1 by 0 both give 31.
        return 31 * this.width + this.height;
    }

    @Override
    public String toString() {
        return "Dimen(" + this.width + ", " + this.height + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
    }
}
