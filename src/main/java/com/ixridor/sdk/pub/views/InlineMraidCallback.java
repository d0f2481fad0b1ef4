/*
 * Handles a banner's MRAID expand and resize requests. An expand packs the status bar, animation,
 * default position, maximum size and a fresh ad request into extras and starts AdActivity with an
 * EXPAND controller, carrying the view's unique id, the same id InlineExpandCallback reports.
 */
package com.ixridor.sdk.pub.views;

import android.os.Bundle;

import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.controllers.ControllerType;
import com.ixridor.sdk.activities.controllers.StartRequest;
import com.ixridor.sdk.containers.PlaceholderInnerContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.controllers.MraidCallback;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.entities.ExpandType;
import com.ixridor.sdk.utils.AdApplication;
import com.ixridor.sdk.utils.ViewUtils;

/**
 * Expands the shown banner into the ad activity, or resizes its page in place. A one-part expand
 * parks the banner in the container store and leaves a snapshot of it (tagged "screenshoot") in
 * the view until it comes back; a two-part expand shows the second address.
 */
final class InlineMraidCallback implements MraidCallback {
    private final AdInline view;

    InlineMraidCallback(AdInline view) {
        this.view = view;
    }

    @Override
    public void onExpandRequested(String url) {
        SingleInnerContainer shown = view.getSingleInnerContainer();
        // Ignored with no banner shown, or while ViewUtils.isExpanding reports an expand under
        // way.
        if (shown == null || ViewUtils.isExpanding(view.getContext())) {
            return;
        }
        // No URL means the banner's own content grows; a URL means a second page is shown.
        ExpandType type = url == null ? ExpandType.ONE_PART : ExpandType.TWO_PART;
        Bundle data = new Bundle();
        // A negative status bar height is sent as 0, carried as the height of a Dimen whose width
        // is 0.
        data.putSerializable("INPUT_STATUS_BAR_HEIGHT", new Dimen(0, Math.max(view.statusBarHeight, 0)));
        data.putBoolean("OUTPUT_STATUS_BAR_VISIBILITY", view.statusBarVisible);
        // Sent as an ordinal, so the receiving side depends on the enum keeping its constant
        // order.
        data.putInt("OUTPUT_ANIMATION_TYPE", view.modalPresentationStyle.ordinal());
        data.putSerializable("OUTPUT_DEFAULT_POS", shown.getDefaultPosition());
        Dimen max = view.getMaxSize();
        data.putSerializable("EXTRA_EXPAND_PROPERTIES", new ExpandProperties(max.width, max.height, false));
        if (type == ExpandType.ONE_PART) {
            // The snapshot is sized like the banner and takes its place without animation.
            PlaceholderInnerContainer snapshot = new PlaceholderInnerContainer(view.getContext(), shown,
                    new Dimen(shown.getWidth(), shown.getHeight()));
            snapshot.setTag("screenshoot");
            // The banner leaves the animator before it is stored, since an Android view still
            // attached to a parent cannot be added to another.
            view.bannerAnimator.removeView(shown);
            view.bannerAnimator.show(snapshot, view.getFrameViewLayoutParams(), false);
            ((AdApplication) view.getContext().getApplicationContext()).getContainerStore().setContainer(shown);
        }
        Bundle extras = new Bundle();
        extras.putString("BC_VIEW_ID", view.getUniqueId());
        // Carries 1 or 2; ExpandType.fromValue turns anything other than 2 back into ONE_PART.
        extras.putInt("EXPAND_TYPE", type.getValue());
        extras.putString("EXPAND_URL", url);
        extras.putSerializable("AD_REQUEST", view.innerCallback.getRequestParams());
        extras.putBundle("WEB_EXTRA", data);
        AdActivity.start(view.getContext(), new StartRequest(ControllerType.EXPAND, extras));
    }

    @Override
    public void onResizeRequested(int width, int height) {
        // Resizes whichever banner is shown now, which may be null; resizeWebView receives it as
        // it is.
        view.resizeWebView(view.getSingleInnerContainer(), width, height);
    }
}
