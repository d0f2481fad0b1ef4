/*
 * Base RelativeLayout for ad containers. It starts hidden (GONE) and caches screen, full-screen
 * and max sizes, filling each lazily on its first get. It tracks status-bar height and visibility,
 * which feed the max size. Ad configuration lives in an AdSettings object that the getters and
 * setters forward to. A unique id is created on first attach and survives instance-state
 * save/restore together with the AdSettings. It also reports on-screen geometry and sends
 * impression GET requests.
 */
package com.ixridor.sdk.containers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.controllers.AdSettings;
import com.ixridor.sdk.controllers.ConfigurationController;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.http.HttpMethod;
import com.ixridor.sdk.network.logging.AdLog;
import com.ixridor.sdk.requests.ImpressionRequest;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.ViewUtils;

import display.screen.metrics.util.ScreenMetrics;

import java.util.HashMap;

public abstract class BaseCoreContainer extends RelativeLayout implements ParamListener {
	// Param listeners
	protected Dimen screenSize;
	private Dimen fullScreenSize;
	protected Dimen maxSize;
	protected ConfigurationController configurationController;

	// Properties
	public AdSettings adSettings;

	// Status bar
	public boolean statusBarVisible = true;
	/**
	 * -1 means the height has not been read yet; initStatusBarHeight only queries when the value
	 * is -1.
	 */
	public int statusBarHeight = -1;
	private boolean destroyed = false;
	private String uniqueId;

	/**
	 * Static, so each construction overwrites it with the density of the latest container's
	 * context.
	 */
	public static float density = 1;

	public BaseCoreContainer(Context context) {
		super(context);
		initSettings();
	}

	public BaseCoreContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSettings();
	}

	public BaseCoreContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSettings();
	}

	private void initSettings() {
		this.setVisibility(GONE);
		adSettings = new AdSettings();
		density = getContext().getResources().getDisplayMetrics().density;
		initStatusBarHeight();
	}

	public void onAttach() {
		// The id is created once; a restored or earlier id is kept on later attaches.
		if (uniqueId == null)
			uniqueId = ViewUtils.createUniqueId(this);
	}

	public void onDetach() {

	}

	public void onDestroy() {
		destroyed = true;
	}


	protected void setOrientation(int orientation) {
		Context context = this.getContext();
		// Only an Activity context can change orientation; any other context throws
		// ClassCastException, which is logged and then ignored.
		try {
			((Activity) context).setRequestedOrientation(orientation);
		} catch (ClassCastException ex) {
			AdLog.error("Can't modify orientation");
		}
	}

	public final void trackImpression(SingleInnerContainer container) {
		// Sends nothing when the container or its impression URL is null.
		if (container != null && container.getImpressionUrl() != null) {
			ImpressionRequest request = new ImpressionRequest(HttpMethod.GET, container.getImpressionUrl());
			request.setSuccessListener(new ImpressionSuccessListener(this, container));
			request.setErrorListener(new ImpressionErrorListener(this));
			request.execute();
		}
	}

	public String getUniqueId() {
		return uniqueId;
	}

	// Param listener methods
	public final void reset() {
		// The caches are cleared before re-reading so the getters below recompute instead of
		// returning old values.
		screenSize = null;
		maxSize = null;
		fullScreenSize = null;

		statusBarVisible = true;
		// Set back to -1 because initStatusBarHeight only re-reads the height when it is -1.
		statusBarHeight = -1;
		initStatusBarHeight();

		getScreenSize();
		getFullScreenSize();
		// Called last because the max size is derived from the screen size and the status-bar
		// fields. With a 1080x1920 screen, a visible status bar and a height of 63, it is
		// 1080x1857.
		getMaxSize();
	}

	public Dimen getScreenSize() {
		if (screenSize == null)
			screenSize = ViewUtils.getScreenSize(getContext());
		return screenSize;
	}

	@Override
	public Dimen getFullScreenSize() {
		if (fullScreenSize == null)
			fullScreenSize = ScreenMetrics.getFullScreenSize(getContext());
		return fullScreenSize;
	}

	@Override
	public Dimen getMaxSize() {
		if (maxSize == null) {
			Dimen size = getScreenSize();
			// When the status bar is not visible, the full screen height is used.
			maxSize = new Dimen(size.width, size.height - (statusBarVisible ? statusBarHeight : 0));
		}
		return maxSize;
	}

	protected void initStatusBarHeight() {
		if (statusBarHeight == -1) {
			// The callback is registered before the current height is read.
			ViewUtils.registerStatusBarCallback(getContext(), new StatusBarHeightCallback(this));
			statusBarHeight = ViewUtils.getStatusBarHeight(getContext());
		}
	}

	// AdSettings
	public AdSize getAdSize() {
		return adSettings.getAdSize();
	}

	public void setAdSize(AdSize adSize) {
		adSettings.setAdSize(adSize);
	}

	public void setSupportedSizes(AdSize... supportedSizes) {
		adSettings.setSupportedSizes(supportedSizes);
	}

	public AdSize[] getAdSupportedSizes() {
		return adSettings.getSupportedSizes();
	}

	public void setEnabledAdditionalDimensions(boolean value) {
		adSettings.setEnabledAdditionalDimensions(value);
	}

	public void setMasterTagId(int masterTagId) {
		adSettings.setMasterTagId(masterTagId);
	}

	public void setFallbackMasterTagId(int fallbackMasterTagId) {
		adSettings.setFallbackMasterTagId(fallbackMasterTagId);
	}

	public int getMasterTagId() {
		return adSettings.getMasterTagId();
	}

	public int getFallbackMasterTagId() {
		return adSettings.getFallbackMasterTagId();
	}

	/**
	 * True once onDestroy has run, like isDestroyedFlag.
	 */
	public final boolean isDestroyed() {
		return destroyed;
	}

	public String getAdTag() {
		return adSettings.getAdTag();
	}

	public void setDebugMode(boolean debugMode) {
		adSettings.setDebugMode(debugMode);
	}

	public void setAdTag(String adTag) {
		adSettings.setAdTag(adTag);
	}

	public void setPrice(double price) {
		adSettings.setPrice(price);
	}

	public double getPrice() {
		return adSettings.getPrice();
	}

	public void setCustomData(HashMap<String, String> customData) {
		adSettings.setCustomData(customData);
	}

	public HashMap<String, String> getCustomData() {
		return adSettings.getCustomData();
	}

	protected abstract void showContainer(BaseInnerContainer innerContainer, boolean animate);

	protected abstract void hideContainer(boolean animate);

	protected abstract void addInnerContainerView(BaseInnerContainer innerContainer);

	protected abstract ViewGroup.LayoutParams getInnerViewLayoutParams();

	public final boolean isDestroyedFlag() {
		return destroyed;
	}

	// ---------------------------------------------------------------------------------------------
	// ///////////////////////////////// Geometry //////////////////////////////////////////
	// ---------------------------------------------------------------------------------------------
	public Rect getViewRect() {
		// Window coordinates of this view's top-left corner; the rect extends by its current width
		// and height.
		int[] xy = new int[2];
		getLocationInWindow(xy);

		return new Rect(xy[0], xy[1], xy[0] + getWidth(), xy[1] + getHeight());
	}

	public Rect getRootViewRectInWindow() {
		View rootView = getRootView();
		int[] xy = new int[2];

		// Same as getViewRect but for the root view, in window coordinates; the next method uses
		// screen coordinates.
		rootView.getLocationInWindow(xy);

		return new Rect(xy[0], xy[1], xy[0] + rootView.getWidth(), xy[1]
				+ rootView.getHeight());
	}

	public Rect getRootViewRectInScreen() {
		View rootView = getRootView();
		int[] xy = new int[2];

		rootView.getLocationOnScreen(xy);

		return new Rect(xy[0], xy[1], xy[0] + rootView.getWidth(), xy[1]
				+ rootView.getHeight());
	}


	@Override
	protected Parcelable onSaveInstanceState() {
		// Only adSettings and uniqueId are added on top of the superclass state.
		Parcelable parcelable = super.onSaveInstanceState();
		SavedState savedState = new SavedState(parcelable);
		savedState.adSettings = adSettings;
		savedState.uniqueId = uniqueId;
		return savedState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Assumes the state came from onSaveInstanceState above. The superclass must get the
		// wrapped superState, not the wrapper.
		SavedState savedState = (SavedState) state;
		adSettings = savedState.adSettings;
		uniqueId = savedState.uniqueId;
		super.onRestoreInstanceState(savedState.superState);
	}

}
