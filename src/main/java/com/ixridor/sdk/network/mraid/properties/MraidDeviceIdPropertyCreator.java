/*
 * Rebuilds an MraidDeviceIdProperty by handing the parcel to its constructor, and makes typed
 * arrays when the platform unparcels an array of them.
 */
package com.ixridor.sdk.network.mraid.properties;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an MraidDeviceIdProperty.
 */
final class MraidDeviceIdPropertyCreator implements Parcelable.Creator<MraidDeviceIdProperty> {
    @Override
    public MraidDeviceIdProperty createFromParcel(Parcel in) {
        return new MraidDeviceIdProperty(in, (byte) 0);
    }

    @Override
    public MraidDeviceIdProperty[] newArray(int size) {
        return new MraidDeviceIdProperty[size];
    }
}
