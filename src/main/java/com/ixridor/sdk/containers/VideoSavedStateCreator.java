/*
 * Parcelable creator for VideoInnerContainer.SavedState. Each parcel is read back through its
 * Parcel constructor, and newArray returns a sized array whose entries are all null.
 */
package com.ixridor.sdk.containers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a video container's saved state.
 */
final class VideoSavedStateCreator implements Parcelable.Creator<VideoInnerContainer.SavedState> {
    @Override
    public VideoInnerContainer.SavedState createFromParcel(Parcel in) {
        return new VideoInnerContainer.SavedState(in);
    }

    @Override
    public VideoInnerContainer.SavedState[] newArray(int size) {
        return new VideoInnerContainer.SavedState[size];
    }
}
