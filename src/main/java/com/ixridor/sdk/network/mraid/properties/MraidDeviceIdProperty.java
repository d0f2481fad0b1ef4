/*
 * Carries the device identifiers sent with ad requests: the advertising ID, the Android ID, and a
 * flag for whether an advertising ID could be used. fromContext reads both IDs from the system.
 * The instance is then written out as a query string, a JSON fragment or a parcel. getAvailability
 * turns the flag into 1 or 0 and treats a null property as unavailable.
 */
package com.ixridor.sdk.network.mraid.properties;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.ixridor.sdk.network.utils.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.Serializable;

public class MraidDeviceIdProperty extends MraidProperty implements Parcelable, Serializable
{
    public static final Creator<MraidDeviceIdProperty> CREATOR;
    private String advertisingId;
    private String hardwareId;
    private boolean adIdUnavailable;

    static {
        CREATOR = new MraidDeviceIdPropertyCreator();
    }

    // Package-private entry point used by the parcel creator
    MraidDeviceIdProperty(final Parcel parcel, final byte marker) {
        // The marker byte is never read; this constructor only forwards to the private parcel
        // constructor.
        this(parcel);
    }

    /**
     * adIdUnavailable is not parcelled: the ad ID counts as available when one was read.
     */
    private MraidDeviceIdProperty(final Parcel parcel) {
        if (parcel.readInt() == 1) {
            this.advertisingId = parcel.readString();
        }
        if (parcel.readInt() == 1) {
            this.hardwareId = parcel.readString();
        }
        this.adIdUnavailable = this.advertisingId == null;
    }

    private MraidDeviceIdProperty(final String advertisingId, final String hardwareId, final boolean adIdUnavailable) {
        this.adIdUnavailable = true;
        this.advertisingId = advertisingId;
        this.hardwareId = hardwareId;
        this.adIdUnavailable = adIdUnavailable;
    }

    public static MraidDeviceIdProperty fromContext(final Context context) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String advertisingId = null;
        // Starts as unavailable and turns false only when the lookup succeeds and ad tracking is
        // not limited. When tracking is limited, the advertising ID stays null but the Android ID
        // is still returned.
        boolean adIdUnavailable = true;
        try {
            final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null && !info.isLimitAdTrackingEnabled()) {
                advertisingId = info.getId();
                adIdUnavailable = false;
            }
        }
        catch (Exception ex) {
            // Any failure of the lookup is logged and treated as if no ID were found, so this
            // method does not throw for it.
            Logger.logError(ex.getMessage());
        }
        return new MraidDeviceIdProperty(advertisingId, androidId, adIdUnavailable);
    }

    public final String getAdvertisingId() {
        return this.advertisingId;
    }

    public static int getAvailability(final MraidDeviceIdProperty mraidDeviceIdProperty) {
        return (mraidDeviceIdProperty != null && !mraidDeviceIdProperty.adIdUnavailable) ? 1 : 0;
    }

    @Override
    public final String toQueryString() {
        // A null ID is joined in as the text null, giving for example aid=null&hwid=... when no
        // advertising ID was read.
        return "aid=" + this.advertisingId + "&hwid=" + this.hardwareId;
    }

    @Override
    public final String getKey() {
        return "aid";
    }

    @Override
    public final String toJson() {
        // Unlike the query string, a missing ID becomes a JSON null here, not a quoted word.
        return "\"aid\":" + ((this.advertisingId != null) ? ("\"" + this.advertisingId + "\"") : "null");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // Each ID is written as a presence int, then the string only when it is present, in the
        // order the parcel constructor reads them back. The availability flag is not written.
        parcel.writeInt(this.advertisingId != null ? 1 : 0);
        if (this.advertisingId != null) {
            parcel.writeString(this.advertisingId);
        }
        parcel.writeInt(this.hardwareId != null ? 1 : 0);
        if (this.hardwareId != null) {
            parcel.writeString(this.hardwareId);
        }
    }
}
