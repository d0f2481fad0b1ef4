/*
 * Holds the video options for an ad: whether the player closes when playback ends, whether it
 * starts muted, when the close button shows, and an optional banner size. A new instance closes on
 * completion, starts muted, uses the close button behavior HIDE and has no banner size. copy and
 * clone return an independent instance. writeToParcel flattens the object for CREATOR to rebuild.
 */
package com.ixridor.sdk.controllers;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixridor.sdk.network.entities.Dimen;

import java.io.Serializable;

public class VideoSettings implements Parcelable, Serializable, Cloneable
{
    public static final Creator<VideoSettings> CREATOR;
    /**
     * Null until setBannerSize is called; copy, toString and writeToParcel each handle the null
     * case.
     */
    Dimen bannerSize;

    boolean closeOnComplete;
    boolean muteOnInit;
    CloseButtonShowBehavior closeButtonShowBehavior;

    static {
        CREATOR = new VideoSettingsCreator();
    }

    public VideoSettings() {
        this.closeOnComplete = true;
        this.muteOnInit = true;
        this.closeButtonShowBehavior = CloseButtonShowBehavior.HIDE;
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    public final void setBannerSize(final Dimen bannerSize) {
        this.bannerSize = bannerSize;
    }

    public final void setCloseOnComplete(final boolean closeOnComplete) {
        this.closeOnComplete = closeOnComplete;
    }

    public final void setMuteOnInit(final boolean muteOnInit) {
        this.muteOnInit = muteOnInit;
    }

    public final void setCloseButtonShowBehavior(final CloseButtonShowBehavior closeButtonShowBehavior) {
        this.closeButtonShowBehavior = closeButtonShowBehavior;
    }

    public final boolean isCloseOnComplete() {
        return this.closeOnComplete;
    }

    public final boolean isMuteOnInit() {
        return this.muteOnInit;
    }

    public final CloseButtonShowBehavior getCloseButtonShowBehavior() {
        return this.closeButtonShowBehavior;
    }

    public final Dimen getBannerSize() {
        return this.bannerSize;
    }

    /**
     * Starts from the default constructor and then overwrites every field, so no default values
     * remain in the copy. The copy gets its own Dimen through the copy constructor, so changing
     * the copy's banner size does not change this one. A null size stays null.
     */
    public final VideoSettings copy() {
        final VideoSettings videoSettings = new VideoSettings();
        videoSettings.closeButtonShowBehavior = this.closeButtonShowBehavior;
        videoSettings.closeOnComplete = this.closeOnComplete;
        videoSettings.muteOnInit = this.muteOnInit;
        if (this.bannerSize != null) {
            videoSettings.bannerSize = new Dimen(this.bannerSize);
        }
        return videoSettings;
    }

    @Override
    public String toString() {
        return "VideoSettings{closeOnComplete=" + this.closeOnComplete + ", muteOnInit=" + this.muteOnInit + ", closeButtonShowBehavior=" + this.closeButtonShowBehavior + ", bannerSize=" + this.bannerSize + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // This order is the wire format and must be read back in the same order. It writes the
        // close flag, the mute flag, the behavior value, a presence flag for the banner, and then
        // the banner only when it exists. For example, the defaults with no banner write 1, 1, the
        // HIDE value, 0.
        parcel.writeInt(this.closeOnComplete ? 1 : 0);
        parcel.writeInt(this.muteOnInit ? 1 : 0);
        parcel.writeInt(this.closeButtonShowBehavior.value);
        parcel.writeInt((this.bannerSize == null) ? 0 : 1);
        if (this.bannerSize != null) {
            parcel.writeParcelable(this.bannerSize, flags);
        }
    }
}
