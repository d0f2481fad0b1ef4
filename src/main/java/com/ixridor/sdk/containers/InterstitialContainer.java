/*
 * Full-screen interstitial ad. The constructor creates an InterstitialAnimator with FADE as the
 * fallback and registers five MRAID listeners. It adds a close button with custom close off and
 * enables visibility tracking with a threshold of 100. It then fires the impression request and
 * parks the inner container. Geometry is always the whole screen at the origin. showContainer
 * moves the inner container into rootLayout under the close button and passes the animate flag on
 * to the animator.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.AnimatorListener;
import com.ixridor.sdk.animators.InterstitialAnimator;
import com.ixridor.sdk.controllers.CloseButtonController;
import com.ixridor.sdk.controllers.ContainerListener;
import com.ixridor.sdk.controllers.MraidAdSizeListener;
import com.ixridor.sdk.controllers.MraidPlacementListener;
import com.ixridor.sdk.controllers.MraidStateListener;
import com.ixridor.sdk.controllers.MraidViewableListener;
import com.ixridor.sdk.controllers.ScreenController;
import com.ixridor.sdk.controllers.ViewStateListener;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.loader.AdRequestParams;
import com.ixridor.sdk.network.entities.AdState;
import com.ixridor.sdk.network.entities.AnimationType;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.entities.PlacementType;
import com.ixridor.sdk.utils.AdApplication;
import com.ixridor.sdk.utils.ViewUtils;
import com.ixridor.sdk.web.MraidController;

public class InterstitialContainer extends ActivityContainer implements
		ContainerListener, ViewStateListener {
	private AnimatorListener animatorListener = new InterstitialAnimatorListener(this);
	private MraidStateListener stateListener = new InterstitialStateListener(this);
	private MraidPlacementListener placementListener = new InterstitialPlacementListener(this);
	private MraidViewableListener viewableListener = new InterstitialViewableListener(this);
	private final MraidAdSizeListener adSizeListener = new InterstitialAdSizeListener(this);
	private ViewStateListener viewStateListener = new InterstitialViewStateListener(this);

	protected CloseButtonController closeButton;

	// ---------------------------------------------------------------------------------------------
	// //////////////////////////////// Inner views setup / management
	// ////////////////////////////
	// ---------------------------------------------------------------------------------------------
	@Override
	public final void setupInnerContainer(BaseInnerContainer container) {
		SingleInnerContainer innerContainer = (SingleInnerContainer) container;
		reset();
		innerContainer.setLayoutParams(getInnerViewLayoutParams());
		// Always the origin at full screen size, whatever the ad's own dimensions.
		innerContainer.setCurrentPosition(new Point(0, 0));
		innerContainer.setSize(new Dimen(getScreenSize()));
		innerContainer.refreshPosition();
		// Sends DEFAULT_POSITION as well, a flag the expanded host does not send in its setup.
		innerContainer.updateVisibility(MraidController.MAX_SIZE, MraidController.SCREEN_SIZE,
				MraidController.CURRENT_POSITION, MraidController.DEFAULT_POSITION, MraidController.READY);
		((InterstitialAnimator) animator).setExpandHeight(getMaxSize());
	}

	public InterstitialContainer(Context context, AdRequestParams params, Bundle data) {
		super(context, params);
		animator = new InterstitialAnimator(getContext(),
				AnimationType.fromValue(data.getInt("OUTPUT_ANIMATION_TYPE"),
						AnimationType.FADE), getMaxSize(), animatorListener);
		addView(animator, containerLayoutParams);

		mraidController.addListener(placementListener);
		mraidController.addListener(stateListener);
		mraidController.addListener(viewableListener);
		mraidController.addListener(viewStateListener);
		mraidController.addListener(adSizeListener);

		closeButton = new CloseButtonController(this);
		rootLayout.addView(closeButton.getView(), CloseButtonController.createLayoutParams());

		closeButton.setVisible(true);
		closeButton.setCustomClose(false);

		visibilityTracker.setEnabled(true);
		visibilityTracker.setThreshold(100.0F);
		// Runs at construction, before anything is shown. If the impression URL is not known yet,
		// trackImpression sends nothing.
		trackImpression((SingleInnerContainer) innerContainer);
		addInnerContainerView(innerContainer);
	}

	/**
	 * Forces the hidden state, sends the state, and sets viewability to zero before the
	 * view leaves the layout.
	 */
	public final void hideInnerContainer() {
		((SingleInnerContainer) innerContainer).setForcedState(AdState.HIDDEN);
		((SingleInnerContainer) innerContainer).updateVisibility(MraidController.STATE);
		((SingleInnerContainer) innerContainer).setViewablePercentage(0);
		((SingleInnerContainer) innerContainer).setVisibleState(false);
		rootLayout.removeView(innerContainer);
	}

	@Override
	public final void prepareInnerContainer(BaseInnerContainer container) {
		container.setCurrentPosition(new Point(0, 0));
		container.setSize(new Dimen(getScreenSize()));
		// No flags are passed, so no specific property is named for an update.
		container.updateVisibility();
	}

	@Override
	protected final void showContainer(BaseInnerContainer innerContainer, boolean animate) {
		super.showContainer(innerContainer, animate);
		rootLayout.addView(innerContainer, getInnerViewLayoutParams());
		rootLayout.bringChildToFront(closeButton.getView());
		// Software rendering is applied to the inner container, not the root layout, with no API
		// level check here.
		ViewUtils.setLayerType(innerContainer, View.LAYER_TYPE_SOFTWARE);
		// Unlike ExpandContainer, this passes animate on to the animator.
		animator.show(rootLayout, containerLayoutParams, animate);
	}

	@Override
	protected final void hideContainer(boolean animate) {
		super.hideContainer(animate);
	}

	// ---------------------------------------------------------------------------------------------
	// ///////////////////////////////// Window cycle /////////////////////////////////////////////
	// ---------------------------------------------------------------------------------------------
	@Override
	protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
		return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public final void onAttach() {
		super.onAttach();
		screenController.register(visibilityTracker);
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		// As in the expanded host, the tracker is unregistered only while the container is not
		// closed.
		if (!isClosed()) {
			ScreenController.unregister(visibilityTracker);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// //////////////////////////////// Listener Methods ///////////////////////////////////////////
	// ---------------------------------------------------------------------------------------------

	@Override
	public AdState getState() {
		// The interstitial reports DEFAULT where the expanded host reports EXPANDED.
		return AdState.DEFAULT;
	}

	@Override
	public PlacementType getPlacementType() {
		return PlacementType.INTERSTITIAL;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public final void onClose() {
		if (!isClosed()) {
			// The subclass hideContainer is bypassed; it only forwards to this same call.
			super.hideContainer(true);
		}
	}

	@Override
	protected final BaseInnerContainer createInnerContainer(Context context) {
		SingleInnerContainer container = ((AdApplication) context.getApplicationContext())
				.getComponent().newSingleInnerContainer();
		container.setMraidListener(mraidController);
		container.setLoaderListener(loaderListener);
		// No weak back reference is set, unlike the expanded host.
		container.setParamListener(this);
		return container;
	}
}
