/*
 * Rebuilds VideoSettings from a parcel field by field: two ints read as booleans, one int mapped
 * through CloseButtonShowBehavior.fromValue, then an int flag telling whether a Dimen banner size
 * follows.
 */
package com.ixridor.sdk.controllers;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixridor.sdk.network.entities.Dimen;

/**
 * Reads VideoSettings in the order writeToParcel writes them.
 */
class VideoSettingsCreator implements Parcelable.Creator<VideoSettings> {
    @Override
    public VideoSettings createFromParcel(Parcel in) {
        VideoSettings settings = new VideoSettings();
        settings.closeOnComplete = in.readInt() == 1;
        settings.muteOnInit = in.readInt() == 1;
        settings.closeButtonShowBehavior = CloseButtonShowBehavior.fromValue(in.readInt());
        // Only a flag of 1 reads the Dimen; otherwise bannerSize keeps its default.
        if (in.readInt() == 1) {
            settings.bannerSize = in.readParcelable(Dimen.class.getClassLoader());
        }
        return settings;
    }

    @Override
    public VideoSettings[] newArray(int size) {
        return new VideoSettings[size];
    }
}
