package com.ixridor.sdk.activities.controllers;

import android.app.Activity;
import android.os.Bundle;

import com.ixridor.sdk.containers.ExpandContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.loader.AdRequestParams;
import com.ixridor.sdk.network.entities.ExpandType;
import com.ixridor.sdk.receivers.AbstractBCReceiver;
import com.ixridor.sdk.receivers.ExpandBCReceiver;
import com.ixridor.sdk.utils.AdApplication;

/**
 * Shows an inline ad expanded. Extras: BC_VIEW_ID (the inline view), EXPAND_TYPE, EXPAND_URL (the
 * second part), AD_REQUEST and WEB_EXTRA (the ExpandContainer's data). The inline view is told
 * when the expand starts and when it has finished, and then takes the container back.
 */
public class ExpandController extends ActivityController {
    private final Activity activity;
    private final String viewId;
    private final ExpandType type;
    private final ExpandContainer expand;

    public ExpandController(Activity activity, Bundle extras, ActivityCallback callback) {
        super(callback);
        this.activity = activity;
        viewId = extras.getString("BC_VIEW_ID");
        type = ExpandType.fromValue(extras.getInt("EXPAND_TYPE"));
        expand = new ExpandContainer(activity, type, (AdRequestParams) extras.getSerializable("AD_REQUEST"),
                extras.getBundle("WEB_EXTRA"));
        container = expand;
        String url = extras.getString("EXPAND_URL");
        if (type == ExpandType.TWO_PART && url != null) {
            // the second part is the container the component has just parked for this expand
            SingleInnerContainer part = (SingleInnerContainer)
                    ((AdApplication) activity.getApplicationContext()).getContainerStore().getContainer();
            part.loadUrl(url, false, false, false);
        }
        activity.sendBroadcast(AbstractBCReceiver.withViewId(viewId, ExpandBCReceiver.createStartIntent(type)));
    }

    /**
     * The container leaves the expanded view before the inline view is told to take it back.
     */
    @Override
    public void onDestroy() {
        expand.hideInnerContainer();
        super.onDestroy();
        activity.sendBroadcast(AbstractBCReceiver.withViewId(viewId, ExpandBCReceiver.createFinishIntent(type)));
    }
}
