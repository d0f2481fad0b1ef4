/*
 * Parcelable creator that rebuilds an AdInline.SavedState through its Parcel constructor, and
 * makes arrays of it whose elements start null.
 */
package com.ixridor.sdk.pub.views;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an AdInline's saved state.
 */
final class SavedStateCreator implements Parcelable.Creator<AdInline.SavedState> {
    @Override
    public AdInline.SavedState createFromParcel(Parcel in) {
        return new AdInline.SavedState(in);
    }

    @Override
    public AdInline.SavedState[] newArray(int size) {
        return new AdInline.SavedState[size];
    }
}
