/*
 * Shows a full-screen interstitial for a video inner container taken from the application's
 * container store, and registers itself on that container as the param listener. The constructor
 * builds an InterstitialAnimator with the animation type from the bundle and enables visibility
 * tracking with a 100.0 threshold. It then adds and posts the inner container. showContainer puts
 * the inner container in the root layout with software rendering before the animator shows it, and
 * state and placement type are reported as fixed values.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.AnimatorListener;
import com.ixridor.sdk.animators.InterstitialAnimator;
import com.ixridor.sdk.controllers.ContainerListener;
import com.ixridor.sdk.controllers.InnerContainerListener;
import com.ixridor.sdk.controllers.ViewProvider;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.loader.AdRequestParams;
import com.ixridor.sdk.network.entities.AdState;
import com.ixridor.sdk.network.entities.AnimationType;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.entities.PlacementType;
import com.ixridor.sdk.utils.AdApplication;
import com.ixridor.sdk.utils.ViewUtils;

public class VideoActivityContainer extends ActivityContainer<BaseInnerContainer> implements InnerContainerListener,
        ContainerListener, ViewProvider {
    private AnimatorListener animatorListener = new VideoAnimatorHandler(this);
    private InnerListener innerListener;

    @Override
    protected final BaseInnerContainer createInnerContainer(Context context) {
        // The handler is created once and reused on later calls.
        if (this.innerListener == null) {
            this.innerListener = new VideoInnerHandler(this);
        }
        // The application context must implement AdApplication, and the store must
        // already hold a VideoInnerContainer; otherwise the cast throws.
        VideoInnerContainer videoInnerContainer = (VideoInnerContainer) ((AdApplication) context.getApplicationContext())
                .getContainerStore().getVideoContainer();
        // The stored container is shared, so this replaces any param and inner listeners that an
        // earlier container set.
        videoInnerContainer.setParamListener(this);
        videoInnerContainer.setInnerListener(this.innerListener);
        return videoInnerContainer;
    }

    public final void removeInnerView() {
        // Viewability and visibility are zeroed first, so the inner container reports itself
        // hidden before it leaves the layout.
        this.innerContainer.setViewablePercentage(0);
        this.innerContainer.setVisibleState(false);
        this.rootLayout.removeView(this.innerContainer);
    }

    @Override
    public final void prepareInnerContainer(BaseInnerContainer baseInnerContainer) {
        // Origin and screen size are set before updateVisibility, which for a VideoInnerContainer
        // forwards the request to its inner listener.
        baseInnerContainer.setCurrentPosition(new Point(0, 0));
        baseInnerContainer.setSize(getScreenSize());
        // An empty array is passed as the values.
        baseInnerContainer.updateVisibility(new int[0]);
    }

    @Override
    public final void setupInnerContainer(BaseInnerContainer baseInnerContainer) {
        reset();
        baseInnerContainer.setLayoutParams(getInnerViewLayoutParams());
        baseInnerContainer.setCurrentPosition(new Point(0, 0));
        // A new Dimen is built from the screen size, and the animator cast after it relies on the
        // constructor having assigned an InterstitialAnimator.
        baseInnerContainer.setSize(new Dimen(getScreenSize()));
        ((InterstitialAnimator) this.animator).setExpandHeight(getMaxSize());
    }

    public VideoActivityContainer(Context context, AdRequestParams params, Bundle bundle) {
        super(context, params);
        // bundle must be non-null; a missing key makes getInt return 0, and FADE is given to
        // fromValue as its second argument.
        this.animator = new InterstitialAnimator(getContext(), AnimationType.fromValue(bundle.getInt("OUTPUT_ANIMATION_TYPE"), AnimationType.FADE), getMaxSize(), this.animatorListener);
        addView(this.animator, this.containerLayoutParams);
        this.visibilityTracker.setEnabled(true);
        this.visibilityTracker.setThreshold(100.0f);
        // The inner container is added and posted only after the animator view has been added.
        addInnerContainerView(this.innerContainer);
        postInnerContainer(this.innerContainer);
    }

    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public AdState getState() {
        // The state is always DEFAULT, whatever the inner container does.
        return AdState.DEFAULT;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public PlacementType getPlacementType() {
        return PlacementType.INTERSTITIAL;
    }

    @Override
    public final void onClose() {
        // Closes the container unless it is closed already.
        if (!isClosed()) {
            super.hideContainer(true);
        }
    }

    @Override
    protected final void showContainer(BaseInnerContainer baseInnerContainer, boolean animate) {
        super.showContainer(baseInnerContainer, animate);
        this.rootLayout.addView(baseInnerContainer, getInnerViewLayoutParams());
        // Software rendering is set after the container joins the root layout and before the
        // animator shows it.
        ViewUtils.setLayerType(baseInnerContainer, View.LAYER_TYPE_SOFTWARE);
        this.animator.show(this.rootLayout, this.containerLayoutParams, animate);
    }

    @Override
    protected final void hideContainer(boolean animate) {
        // Only delegates; being final, it can no longer be changed by subclasses.
        super.hideContainer(animate);
    }
}
