package com.ixridor.sdk.pager;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved view state carrying the pager controller Bundle after the superclass fields.
 */
class AdInterstitial$SavedState extends View.BaseSavedState
{
    public static final Creator<AdInterstitial$SavedState> CREATOR;
    public Bundle pagerState;

    static {
        CREATOR = new SavedStateCreator();
    }

    public AdInterstitial$SavedState(final Parcel parcel) {
        super(parcel);
        // A 1 flag means a Bundle follows; otherwise pagerState stays null.
        if (parcel.readInt() == 1) {
            this.pagerState = parcel.readParcelable(Bundle.class.getClassLoader());
        }
    }

    public AdInterstitial$SavedState(final Parcelable parcelable) {
        super(parcelable);
    }

    /**
     * Superclass state is written first so the Parcel constructor reads it back first.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        super.writeToParcel(parcel, n);
        parcel.writeInt(this.pagerState != null ? 1 : 0);
        if (this.pagerState != null) {
            parcel.writeParcelable(this.pagerState, n);
        }
    }
}
