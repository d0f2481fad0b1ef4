package com.ixridor.sdk.pub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.containers.VideoInnerContainer;
import com.ixridor.sdk.controllers.AdController;
import com.ixridor.sdk.controllers.AdControllerListener;
import com.ixridor.sdk.controllers.CloseButtonController;
import com.ixridor.sdk.controllers.ContainerController;
import com.ixridor.sdk.controllers.ContainerListener;
import com.ixridor.sdk.controllers.LayoutParamsHelper;
import com.ixridor.sdk.network.entities.AnimationType;
import com.ixridor.sdk.network.entities.BannerType;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.entities.PlacementType;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.ViewUtils;
import com.ixridor.sdk.web.MraidController;

/**
 * <p>
 * An inline ad view meant for pagers. It supports video ads and exposes
 * close and touch listeners. Otherwise the use of this view is similar to
 * {@link AdInline}.
 */
public class AdInlinePager extends AdInline implements ContainerListener {

  private AdController controller;
  private TouchListener touchListener;
  CloseButtonController overlayLayout;
  CloseListener closeListener;
  /**
   * Cleared by dispatchTouch(); nothing shown here sets it back to true.
   */
  boolean interceptTouch = true;

  public AdInlinePager(Context context) {
    super(context);
    setupView();
  }

  public AdInlinePager(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupView();
  }

  public AdInlinePager(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setupView();
  }

  private void setupView() {
    wrapContent = false;
    visibleOnAttach = false;
    setVisibility(VISIBLE);
    // In edit mode the controller stays null. resume(), pause() and initSettings() check
    // isInEditMode() before using it.
    if (isInEditMode()) {
      // no further things to do
      editModePreview.show(this);
      setVisibility(VISIBLE);
      return;
    }
    controller = new AdController(getContext());
    // controllerListener is a field initializer. It runs after the super constructor and before
    // this body, so it is already set here.
    controller.setListener(controllerListener);
    containerController = new ContainerController(getContext());
    setBannerAnimationType(AnimationType.NO_ANIMATION);
    layoutFlag = false;
    overlayLayout = new CloseButtonController(this);
    addView(overlayLayout.getView(), CloseButtonController
        .createLayoutParams());
    overlayLayout.setVisible(true);
    overlayLayout.setEnabled(true);
    mraidController.setListener(new PagerMraidListener(this));
    mraidController.setStateListener(new PagerMraidStateListener(this));

    bannerAnimator.setOnTouchListener(new PagerTouchListener(this));

    innerListener = new PagerInnerListener(this);
  }

  public final void refreshLayout() {
    sizeController.updatePosition();
  }

  @Override
  protected void onSizeChanged(int w, int h, int pw, int ph) {
    // The ad size is stored in dp, truncated, for example 720 x 300 px at density 2.0 gives 360 x
    // 150. This runs even in edit mode and while a container is pending.
    setAdSize(new AdSize((int) (w / density), (int) (h / density)));
    // While a container is pending, the view leaves the layout alone.
    if (isInEditMode() || ViewUtils.hasPendingContainer(getContext())) {
      return;
    }
    sizeController.updatePosition();
    // Only a SingleInnerContainer takes a position and size, so any other shown view is left as
    // is.
    if (bannerAnimator.getShown() == null || !(bannerAnimator.getShown() instanceof SingleInnerContainer)) {
      return;
    }
    SingleInnerContainer container = (SingleInnerContainer) bannerAnimator
        .getShown();

    container.setCurrentPosition(sizeController.getPosition());
    container.setSize(new Dimen(w, h));
    container.refreshPosition();
    container.updateVisibility(MraidController.MAX_SIZE, MraidController.SCREEN_SIZE,
        MraidController.CURRENT_POSITION, MraidController.DEFAULT_POSITION, MraidController.READY);
  }

  @Override
  protected final void resetLayout() {
    // Intentionally empty
  }

  @Override
  public final void initSettings() {
    if (!isInEditMode()) {
      controller.start();
    }
  }

  @Override
  public void setLayoutParams(ViewGroup.LayoutParams params) {
    // FrameLayout.LayoutParams are kept as given. Any other type, including null, is dropped and
    // rebuilt from the screen size.
    if (!(params instanceof FrameLayout.LayoutParams)) {
      // Anything other than frame layout params is replaced by params built from the screen size
      params = LayoutParamsHelper.createParams(getScreenSize());
    }
    super.setLayoutParams(params);
  }

  /**
   * Notifies the close listener, see
   * {@link #setCloseListener(CloseListener)}
   */

  @Override
  public final void onCloseRequested() {
    if (closeListener != null) {
      closeListener.onClose();
    }
  }

  /**
   * Forwards intercepted touch events to the touch listener before the
   * usual handling, so that several AdInlinePager-s can handle their
   * events in one place together with {@link #dispatchTouch(MotionEvent)}.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (touchListener != null) {
      // The listener only observes the event. Whether to intercept is still decided by the
      // superclass.
      touchListener.onInterceptTouch(ev);
    }
    return super.onInterceptTouchEvent(ev);
  }

  /**
   * Passes a touch event to this view, used when multiple AdInlinePager-s
   * have their events handled in one place.
   */
  public final void dispatchTouch(MotionEvent event) {
    // Cleared before onTouchEvent so that handling sees the event as dispatched rather than
    // intercepted.
    interceptTouch = false;
    onTouchEvent(event);
  }

  /**
   * Resumes the view and its ad controller.
   */
  @Override
  public final void resume() {
    super.resume();
    if (!isInEditMode()) {
      controller.resume();
    }
  }

  /**
   * Pauses the view and its ad controller.
   */
  @Override
  public final void pause() {
    super.pause();
    if (!isInEditMode()) {
      controller.pause();
    }
  }

  /**
   * See {@link #onInterceptTouchEvent(MotionEvent)}
   */
  public void setTouchListener(TouchListener listener) {
    touchListener = listener;
  }

  /**
   * Register a close listener please see {@link CloseListener}.
   */
  public void setCloseListener(CloseListener listener) {
    closeListener = listener;
  }

  @Override
  public void setMasterTagId(int masterTagId) {
    controller.setMasterTagId(masterTagId);
  }

  @Override
  public void setDebugMode(boolean debug) {
    controller.setDebugMode(debug);
  }

  /**
   * @see #setMasterTagId(int)
   */
  @Override
  public void setAdTag(String adTag) {
    controller.setAdTag(adTag);
  }

  /**
   * Ad controller listener.
   */
  private AdControllerListener controllerListener = new PagerControllerListener(this);

  @Override
  public PlacementType getPlacementType() {
    // A null bannerType falls through to INTERSTITIAL, the same as any non-video type.
    if (bannerType != null && bannerType == BannerType.VIDEO) {
      return PlacementType.INLINE;
    } else {
      return PlacementType.INTERSTITIAL;
    }
  }

  /**
   * Starts loading the ad associated with the view.
   */
  public final void startAd() {
    super.loadAd(false);
  }

  /**
   * Plays the shown video ad; does nothing for other banner types.
   */
  public final void playVideo() {
    if (bannerAnimator.getShown() != null && bannerType == BannerType.VIDEO) {
      ((VideoInnerContainer) bannerAnimator.getShown()).reset();
    }
  }

  @Override
  final void onAdResult(Object result) {
    super.onAdResult(result);
    // The close overlay, visible since setupView, stays visible only for video results.
    if (bannerType == BannerType.VIDEO) {
      overlayLayout.setVisible(true);
    } else {
      overlayLayout.setVisible(false);
    }
  }
}
