/*
 * Parcelable view state holding the parent state plus optional AdSettings and a unique id.
 * writeToParcel writes the parent state, then a 1/0 presence flag before each optional field. The
 * Parcel constructor reads them back in the same order. A null parent state read from a parcel is
 * stored as the EMPTY_STATE sentinel. The Parcelable constructor turns that sentinel back into
 * null, so callers never get the sentinel as a parent state.
 */
package com.ixridor.sdk.containers;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RelativeLayout;

import com.ixridor.sdk.controllers.AdSettings;

public class SavedState implements Parcelable {

    private static SavedState EMPTY_STATE = new EmptySavedState();
    Parcelable superState;
    AdSettings adSettings;
    String uniqueId;


    SavedState() {
        superState = null;
    }

    SavedState(Parcelable superState) {
        this.superState = superState != EMPTY_STATE ? superState : null;
    }

    public SavedState(Parcel in) {
        // RelativeLayout's class loader is used to load the parent state class.
        Parcelable parcelable = in.readParcelable(RelativeLayout.class.getClassLoader());
        this.superState = parcelable != null ? parcelable : EMPTY_STATE;

        // The read order must match writeToParcel: parent state, then flag and AdSettings, then
        // flag and id.
        if (in.readInt() == 1) {
            this.adSettings = (AdSettings) in.readSerializable();
        }

        if (in.readInt() == 1) {
            this.uniqueId = in.readString();
        }

    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(superState, flags);

        out.writeInt(adSettings != null ? 1 : 0);
        if (adSettings != null) {
            out.writeSerializable(adSettings);
        }

        // Same 1/0 presence encoding as for adSettings, written with the test reversed.
        out.writeInt(uniqueId == null ? 0 : 1);
        if (uniqueId != null) {
            out.writeString(uniqueId);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();


}
