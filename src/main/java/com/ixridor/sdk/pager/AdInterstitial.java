/*
 * Layout that hosts an ad pager inside an interstitial and decides whether touches go to the pager
 * or to its own gesture handling. When attached to a window, it hands its first ViewPager child to
 * an InterstitialPagerController. If that pager is an InterstitialPagerHost, it registers itself
 * so the pager can call isInterceptingTouch and dispatchTouch. The ad and video setters pass their
 * values to the controller's ad view. Pager state is saved and restored through SavedState.
 */
package com.ixridor.sdk.pager;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixridor.sdk.containers.PlayTimeListener;
import com.ixridor.sdk.controllers.CloseButtonShowBehavior;
import com.ixridor.sdk.interfaces.InterstitialListener;

import java.util.HashMap;

public class AdInterstitial extends RelativeLayout implements InterstitialController
{
    /**
     * Package-private; set by setListener and setStateListener, and never included in SavedState.
     */
    transient InterstitialListener listener;
    transient PlayTimeListener stateListener;
    private PagerEventListener pagerListener;
    private TouchHandler touchHandler;
    private TouchHandler overlayTouchHandler;
    private PageChangeListener pageChangeListener;
    private GestureDetectorCompat touchDetector;
    /**
     * Package-private, unlike touchDetector. It is driven by the overlay touch handler, while
     * touchDetector is driven by the pager touch handler.
     */
    GestureDetectorCompat swipeDetector;
    PagerHelper pagerHelper;
    InterstitialPagerController pagerController;

    /**
     * Both constructors create the four listeners before calling initialize, because initialize
     * builds the detectors, helper and controller from them.
     */
    public AdInterstitial(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.pagerListener = new AdInterstitialListener(this);
        this.touchHandler = new PagerTouchHandler(this);
        this.overlayTouchHandler = new OverlayTouchHandler(this);
        this.pageChangeListener = new PageChangeAdapter(this);
        this.initialize();
    }

    public AdInterstitial(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.pagerListener = new AdInterstitialListener(this);
        this.touchHandler = new PagerTouchHandler(this);
        this.overlayTouchHandler = new OverlayTouchHandler(this);
        this.pageChangeListener = new PageChangeAdapter(this);
        this.initialize();
    }

    private void initialize() {
        this.touchDetector = new GestureDetectorCompat(this.getContext(), new GestureListener(this.getContext(), this.touchHandler));
        this.swipeDetector = new GestureDetectorCompat(this.getContext(), new GestureListener(this.getContext(), this.overlayTouchHandler));
        this.pagerHelper = new PagerHelper(this.pagerListener);
        this.pagerController = new InterstitialPagerController(this.pageChangeListener);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the first ViewPager child is used. With no such child the controller is given null
        // and no host is registered.
        ViewPager pager = null;
        for (int childCount = this.getChildCount(), i = 0; i < childCount; ++i) {
            if (this.getChildAt(i) instanceof ViewPager) {
                pager = (ViewPager)this.getChildAt(i);
                break;
            }
        }
        this.pagerController.setViewPager(pager);
        if (pager instanceof InterstitialPagerHost) {
            ((InterstitialPagerHost)pager).setInterstitialController(this);
        }
        // setup is called only after the pager and the host callback are in place.
        this.pagerController.setup();
    }

    /**
     * Feeds the event to touchDetector, then returns true only if the controller is no longer
     * intercepting once the detector has seen the event. WebviewInterstitialPager returns this
     * value from onInterceptTouchEvent, so it takes the event only after interception has ended.
     */
    public final boolean dispatchTouch(final MotionEvent motionEvent) {
        this.touchDetector.onTouchEvent(motionEvent);
        return !this.pagerController.isIntercepting();
    }

    public final boolean isInterceptingTouch() {
        return this.pagerController.isIntercepting();
    }

    public void setOverridePagerPageChangeListener(boolean override) {
        pagerController.setOverridePageChangeListener(override);
    }

    /**
     * This and the other ad and video setters only pass the value on to the controller's ad view.
     * The controller already exists from the constructor.
     */
    public void setMasterTagId(int masterTagId) {
        this.pagerController.getAdView().setMasterTagId(masterTagId);
    }

    public void setDebugMode(boolean debugMode) {
        this.pagerController.getAdView().setDebugMode(debugMode);
    }

    public void setAdTag(String adTag) {
        this.pagerController.getAdView().setAdTag(adTag);
    }

    public void setPrice(double price) {
        this.pagerController.getAdView().setPrice(price);
    }

    public void setCustomData(HashMap<String, String> customData) {
        this.pagerController.getAdView().setCustomData(customData);
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void setStateListener(PlayTimeListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setVideoCloseOnComplete(boolean closeOnComplete) {
        this.pagerController.getAdView().setVideoCloseOnComplete(closeOnComplete);
    }

    public void setVideoMuteOnInit(boolean muteOnInit) {
        this.pagerController.getAdView().setVideoMuteOnInit(muteOnInit);
    }

    public void setVideoCloseButtonShowBehavior(CloseButtonShowBehavior behavior) {
        this.pagerController.getAdView().setVideoCloseButtonShowBehavior(behavior);
    }

    public void setMaxPageChange(int maxPageChange) {
        this.pagerController.setMaxPageChange(maxPageChange);
    }

    protected Parcelable onSaveInstanceState() {
        // Wraps the parent's state and adds the controller's Bundle; SavedState can also handle a
        // null Bundle.
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.pagerState = this.pagerController.saveState();
        return savedState;
    }

    protected void onRestoreInstanceState(Parcelable state) {
        // State not created by this class, such as a plain BaseSavedState, goes to the parent
        // unchanged, and the pager state is left alone.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState savedState = (SavedState)state;
            super.onRestoreInstanceState(savedState.getSuperState());
            // The saved Bundle is passed along with the same pageChangeListener created in the
            // constructor.
            pagerController.restoreState(savedState.pagerState, pageChangeListener);
        }
    }

    /**
     * After the parent's data, the parcel holds a presence int and then the pager Bundle only when
     * it is not null. The Parcel constructor reads them back in that order, using the Bundle class
     * loader.
     */
    static class SavedState extends View.BaseSavedState
    {
        public static final Creator<SavedState> CREATOR;
        public Bundle pagerState;

        static {
            CREATOR = new SavedStateCreator();
        }

        public SavedState(final Parcel parcel) {
            super(parcel);
            if (parcel.readInt() == 1) {
                this.pagerState = parcel.readParcelable(Bundle.class.getClassLoader());
            }
        }

        public SavedState(final Parcelable parcelable) {
            super(parcelable);
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int flags) {
            super.writeToParcel(parcel, flags);
            parcel.writeInt(this.pagerState != null ? 1 : 0);
            if (this.pagerState != null) {
                parcel.writeParcelable(this.pagerState, flags);
            }
        }
    }
}
