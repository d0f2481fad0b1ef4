package com.ixridor.sdk.activities.controllers;

import android.app.Activity;
import android.os.Bundle;

import com.ixridor.sdk.containers.InterstitialContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.core.ContainerStore;
import com.ixridor.sdk.loader.AdRequestParams;
import com.ixridor.sdk.receivers.AbstractBCReceiver;
import com.ixridor.sdk.receivers.InterstitialBCReceiver;
import com.ixridor.sdk.utils.AdApplication;

/**
 * Shows an interstitial ad. Extras: BC_VIEW_ID (who asked for it), CONTENT (its HTML), AD_REQUEST
 * and OUTPUT_ANIMATION_TYPE. Its start and finish are broadcast to the InterstitialBCReceiver.
 */
public class InterstitialController extends ActivityController {
    private final Activity activity;
    private final String viewId;
    private final SingleInnerContainer content;

    public InterstitialController(Activity activity, Bundle extras, ActivityCallback callback) {
        super(callback);
        this.activity = activity;
        viewId = extras.getString("BC_VIEW_ID");
        container = new InterstitialContainer(activity, (AdRequestParams) extras.getSerializable("AD_REQUEST"), extras);
        content = (SingleInnerContainer) store().getContainer();
        content.loadUrl(extras.getString("CONTENT"), true, false, true);
        activity.sendBroadcast(AbstractBCReceiver.withViewId(viewId, InterstitialBCReceiver.createStartIntent()));
    }

    private ContainerStore store() {
        return ((AdApplication) activity.getApplicationContext()).getContainerStore();
    }

    /**
     * The interstitial is shown once: its container is destroyed with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        store().setContainer(null);
        content.destroy();
        activity.sendBroadcast(AbstractBCReceiver.withViewId(viewId, InterstitialBCReceiver.createFinishIntent()));
    }
}
