/*
 * Parcelable creator for SavedState. It rebuilds each one through its Parcel constructor and makes
 * arrays of the given size with every slot null.
 */
package com.ixridor.sdk.containers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a container's SavedState.
 */
final class SavedStateCreator implements Parcelable.Creator<SavedState> {
    @Override
    public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
    }

    @Override
    public SavedState[] newArray(int size) {
        return new SavedState[size];
    }
}
