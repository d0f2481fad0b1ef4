/*
 * Builds the full-screen video container from the start extras, and when the activity is destroyed
 * it empties the video slot of the application's container store.
 */
package com.ixridor.sdk.activities.controllers;

import android.app.Activity;
import android.os.Bundle;

import com.ixridor.sdk.containers.VideoActivityContainer;
import com.ixridor.sdk.loader.AdRequestParams;
import com.ixridor.sdk.utils.AdApplication;

/**
 * Shows the video container parked in the container store full screen. Extras: AD_REQUEST and
 * OUTPUT_ANIMATION_TYPE.
 */
public class VideoController extends ActivityController {
    private final Activity activity;

    public VideoController(Activity activity, Bundle extras, ActivityCallback callback) {
        super(callback);
        this.activity = activity;
        container = new VideoActivityContainer(activity, (AdRequestParams) extras.getSerializable("AD_REQUEST"), extras);
    }

    @Override
    public void onDestroy() {
        // The base controller handles the destroy first; only then is the store's video slot set
        // to null, so the store no longer holds this activity's video.
        super.onDestroy();
        ((AdApplication) activity.getApplicationContext()).getContainerStore().setVideoContainer(null);
    }
}
