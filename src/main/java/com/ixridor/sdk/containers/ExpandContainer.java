/*
 * Expanded MRAID ad shown full-screen. The constructor reads expand properties, default position,
 * status-bar data and animation type from a Bundle. It computes the expanded size and position
 * with ExpandParamsBuilder and creates an ExpandAnimator sized to the max size. It then registers
 * three MRAID listeners, adds the close button to rootLayout, enables visibility tracking with a
 * threshold of 100 and parks the inner container. setupInnerContainer and prepareInnerContainer
 * push the computed geometry into the inner container. showContainer moves it into rootLayout
 * under the close button and animates it in; onClose hides it only once.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.AnimatorListener;
import com.ixridor.sdk.animators.ExpandAnimator;
import com.ixridor.sdk.controllers.CloseButtonController;
import com.ixridor.sdk.controllers.ContainerListener;
import com.ixridor.sdk.controllers.MraidPlacementListener;
import com.ixridor.sdk.controllers.MraidStateListener;
import com.ixridor.sdk.controllers.ScreenController;
import com.ixridor.sdk.controllers.ViewStateListener;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewPosition;
import com.ixridor.sdk.loader.AdRequestParams;
import com.ixridor.sdk.network.entities.AnimationType;
import com.ixridor.sdk.network.entities.AdState;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.entities.ExpandType;
import com.ixridor.sdk.network.entities.PlacementType;
import com.ixridor.sdk.network.errors.CalculationException;
import com.ixridor.sdk.network.logging.AdLog;
import com.ixridor.sdk.params.ExpandParamsBuilder;
import com.ixridor.sdk.utils.AdApplication;
import com.ixridor.sdk.web.MraidController;

public class ExpandContainer extends ActivityContainer implements
        ContainerListener, ViewStateListener {

    private AnimatorListener animatorListener = new ExpandAnimatorListener(this);
    private MraidStateListener stateListener = new ExpandStateListener(this);
    private MraidPlacementListener placementListener = new ExpandPlacementListener(this);
    private ViewStateListener viewStateListener = new ExpandViewStateListener(this);
    // Data
    private final ExpandProperties expandProperties;
    protected CloseButtonController closeButton;

    private Dimen expandedSize;
    private Point expandedPosition;
    private ExpandType containerMode;

    @Override
    public final void setupInnerContainer(BaseInnerContainer container) {
        SingleInnerContainer innerContainer = (SingleInnerContainer) container;
        reset();

        // Recomputed after reset so the expanded geometry follows the freshly read screen size.
        calculateExpandedSize(expandProperties);

        innerContainer.setLayoutParams(getInnerViewLayoutParams());
        innerContainer.setCurrentPosition(expandedPosition);
        innerContainer.setSize(expandedSize);
        innerContainer.setWebViewSize(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // These flags send max size, screen size, current position and ready state to the content
        // in one call.
        innerContainer.updateVisibility(MraidController.MAX_SIZE, MraidController.SCREEN_SIZE,
                MraidController.CURRENT_POSITION, MraidController.READY);
        ((ExpandAnimator) animator).setExpandHeight(getMaxSize());
    }

    public ExpandContainer(Context context, ExpandType containerMode,
                           AdRequestParams params, Bundle data) {
        // The superclass constructor already calls createInnerContainer, before the listener
        // fields below are initialized.
        super(context, params);
        // Parameters
        this.expandProperties = (ExpandProperties) data.getSerializable("EXTRA_EXPAND_PROPERTIES");
        this.containerMode = containerMode;
        ViewPosition defaultPosition = (ViewPosition) data
                .getSerializable("OUTPUT_DEFAULT_POS");

        if (defaultPosition != null) {
            ((SingleInnerContainer) innerContainer).setDefaultPosition(defaultPosition);
        }

        // The bundle must carry this entry, since it is cast and dereferenced without a null
        // check.
        statusBarHeight = ((Dimen) data.getSerializable("INPUT_STATUS_BAR_HEIGHT")).height;
        // Bundle.getBoolean returns false for a missing key, so the status bar then counts as
        // hidden.
        statusBarVisible = data.getBoolean("OUTPUT_STATUS_BAR_VISIBILITY");

        calculateExpandedSize(expandProperties);

        // Initialize the animator
        animator = new ExpandAnimator(getContext(),
                AnimationType.fromValue(data.getInt("OUTPUT_ANIMATION_TYPE"), AnimationType.SLIDE),
                getMaxSize(), animatorListener);
        addView(animator, containerLayoutParams);

        mraidController.addListener(placementListener);
        mraidController.addListener(stateListener);
        mraidController.addListener(viewStateListener);

        // Properties
        closeButton = new CloseButtonController(this);
        rootLayout.addView(closeButton.getView(), CloseButtonController.createLayoutParams());
        closeButton.setVisible(true);

        // Custom close is on only when properties exist and request it.
        closeButton.setCustomClose(expandProperties != null && expandProperties.isUseCustomClose());

        visibilityTracker.setEnabled(true);
        visibilityTracker.setThreshold(100.0F);

        // This is a SingleInnerContainer, so an AddContainerTask is also posted.
        addInnerContainerView(innerContainer);
    }

    public final void hideInnerContainer() {
        // Only in TWO_PART mode is the content told it is no longer visible before removal.
        if (containerMode == ExpandType.TWO_PART) {
            ((SingleInnerContainer) innerContainer).setVisibleState(false);
        }
        rootLayout.removeView(innerContainer);
    }

    @Override
    public final void prepareInnerContainer(BaseInnerContainer container) {
        container.setCurrentPosition(expandedPosition);
        container.setSize(expandedSize);
        ((SingleInnerContainer) container).setWebViewSize(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Only non-TWO_PART mode sends READY; TWO_PART calls updateVisibility with no flags.
        if (containerMode != ExpandType.TWO_PART) {
            container.updateVisibility(MraidController.READY);
        } else
            container.updateVisibility();
    }

    @Override
    public Dimen getMaxSize() {
        // Unlike the base version, the status bar is not subtracted: with a 1920 px screen height,
        // the max height is also 1920. reset calls this override too.
        if (maxSize == null)
            maxSize = getScreenSize();

        return maxSize;
    }

    @Override
    protected final void showContainer(BaseInnerContainer innerContainer, boolean animate) {
        super.showContainer(innerContainer, animate);
        rootLayout.addView(innerContainer, getInnerViewLayoutParams());
        rootLayout.bringChildToFront(closeButton.getView());

        // Software layer only on API levels 19 and 20 (KITKAT inclusive, LOLLIPOP exclusive).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            rootLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The animate argument is not used; the show is always animated.
        animator.show(rootLayout, containerLayoutParams, true);
    }

    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        RelativeLayout.LayoutParams params;
        if (expandedSize != null) {
            // With an expanded size of, say, 600x400, the inner view is that size and centered;
            // with no size it fills the parent.
            params = new RelativeLayout.LayoutParams(expandedSize.width, expandedSize.height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        return params;
    }

    @Override
    public final void onAttach() {
        super.onAttach();
        screenController.register(visibilityTracker);
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        // The tracker is unregistered through the static call only while not closed.
        if (!isClosed())
            ScreenController.unregister(visibilityTracker);
    }

    // ---------------------------------------------------------------------------------------------
    // //////////////////////////////// Listener Methods ///////////////////////////////////////////
    // ---------------------------------------------------------------------------------------------
    @Override
    public AdState getState() {
        return AdState.EXPANDED;
    }

    @Override
    public PlacementType getPlacementType() {
        return PlacementType.INLINE;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final void onClose() {
        // The guard stops a second close from hiding again.
        if (!isClosed())
            hideContainer(true);
    }

    @Override
    protected final BaseInnerContainer createInnerContainer(Context context) {
        // The application context must be an AdApplication, or the cast throws.
        SingleInnerContainer container = ((AdApplication) context.getApplicationContext())
                .getComponent().newSingleInnerContainer();
        container.setMraidListener(mraidController);
        container.setLoaderListener(loaderListener);
        container.setParamListener(this);
        // Sets a weak back reference to this container, which the interstitial host does not set.
        container.setWeakRefBaseContainer(this);

        return container;
    }

    /**
     * A null properties argument leaves the earlier size and position unchanged; a failed
     * calculation leaves none, so the view fills the screen.
     */
    private void calculateExpandedSize(ExpandProperties properties) {
        if (properties != null) {
            // Combines the current screen size with the requested width and height from the
            // properties.
            Bundle data = calculateParams(getScreenSize(), new Dimen(properties.width(),
                    properties.height()));

            expandedSize = data != null ? (Dimen) data.getSerializable("OUTPUT_EXPANDED_SIZE") : null;
            expandedPosition = data != null ? (Point) data.getSerializable("OUTPUT_CUR_POS") : null;
        }
    }

    /**
     * Returns null when the calculation fails.
     */
    private static Bundle calculateParams(Dimen screenSize, Dimen expandSize) {
        Bundle params = null;
        try {
            // The builder validates the inputs before calculating; a CalculationException from
            // either step is logged.
            params = new ExpandParamsBuilder().put("INPUT_SCREEN_SIZE", screenSize).
                    put("INPUT_RESIZE_DIMEN", expandSize).validate().calculate().build();
        } catch (CalculationException e) {
            AdLog.error("Error calculating expand parameters. " + e.getMessage());
        }

        return params;
    }
}
