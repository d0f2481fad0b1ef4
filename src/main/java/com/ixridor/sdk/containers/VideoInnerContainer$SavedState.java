package com.ixridor.sdk.containers;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Holds the view's saved state.
 */
class VideoInnerContainer$SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<VideoInnerContainer$SavedState> CREATOR = new VideoSavedStateCreator();
    private String value;

    public VideoInnerContainer$SavedState(Parcel parcel) {
        super(parcel);
        // A leading int of 1 means a string follows; any other value means there is no string.
        if (parcel.readInt() == 1) {
            this.value = parcel.readString();
        }
    }

    public VideoInnerContainer$SavedState(Parcelable parcelable) {
        super(parcelable);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.value != null ? 1 : 0);
        if (this.value != null) {
            parcel.writeString(this.value);
        }
    }
}
