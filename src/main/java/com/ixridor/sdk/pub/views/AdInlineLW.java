/*
 * An inline ad view that requires a view id, passes each pause and resume transition to its
 * superclass only once, and listens for screen-off and user-present broadcasts while attached to a
 * window. When built, it drops a stale pending container if no AdActivity is running, and it
 * starts its own settings only if no container is still waiting. onAdPartReady takes the container
 * out of the application's container store. For ONE_PART it attaches that container sized to this
 * view, deferring the sizing to onSizeChanged while the view is still 0x0. For TWO_PART it
 * destroys the handed container and refreshes the one already shown.
 */
package com.ixridor.sdk.pub.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.controllers.ActivityState;
import com.ixridor.sdk.controllers.ContainerHolder;
import com.ixridor.sdk.mraid.MraidController;
import com.ixridor.sdk.network.entities.ContainerState;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.entities.ExpandType;
import com.ixridor.sdk.utils.AdApplication;
import com.ixridor.sdk.utils.ViewUtils;

/**
 * <p>
 * An inline ad view meant to be used inside a ListView, so it must have a
 * unique view id. It pauses and resumes with screen and window visibility
 * changes and takes over a pending ad container when one is handed to it.
 */
public class AdInlineLW extends AdInline {

  /**
   * Last state passed to the superclass; it starts as UNDEFINED so the first pause or resume
   * always goes through.
   */
  private LifecycleState lifecycleState = LifecycleState.UNDEFINED;
  /**
   * Inverted flag: false means a container was attached while the view had no size, and
   * onSizeChanged must size it; true means nothing is pending.
   */
  private boolean layoutPending = true;
  /**
   * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow, so it is live only
   * while the view is attached.
   */
  private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

  public AdInlineLW(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public AdInlineLW(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize();
  }

  private void initialize() {
    // -1 is View.NO_ID, which getId returns when no id was assigned.
    if (getId() == -1) {
      throw new IllegalArgumentException(
          "For the AdView to be used in ListView, you must provide its unique ID!");
    }

    containerHolder = new ContainerHolder();
    innerCallback = new ListViewInnerCallback(this);

    if(!AdActivity.isRunning() && ViewUtils.hasPendingContainer(getContext())) {
      // Drop a leftover pending container, but only when no ad activity is running
      ViewUtils.clearPendingContainer(getContext());
    }

    if (!ViewUtils.hasPendingContainer(getContext())) {
      // Initialize only when no container is waiting to be handed over
      initSettings();
    }
  }

  @Override
  public final void pause() {
    // Attaching calls resume, and a window becoming visible calls it again; only the first call
    // reaches super.resume.
    if (lifecycleState != LifecycleState.ON_PAUSE) {
      lifecycleState = LifecycleState.ON_PAUSE;
      super.pause();
    }
  }

  @Override
  public final void resume() {
    if (lifecycleState != LifecycleState.ON_RESUME) {
      lifecycleState = LifecycleState.ON_RESUME;
      super.resume();
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int ow, int oh) {
    if (isInEditMode())
      return;
    if (!layoutPending) {
      // The container was attached before the view had a size; apply it now
      layoutPending = true;
      sizeController.updatePosition();
      // Assumes the shown child is a SingleInnerContainer, since a pending size is only set after
      // onAdPartReady shows one.
      SingleInnerContainer container = (SingleInnerContainer) bannerAnimator.getShown();

      container.setCurrentPosition(sizeController.getPosition());
      container.setSize(new Dimen(w, h));
      container.refreshPosition();
      container.updateVisibility(MraidController.toStates(new int[]{7}));
      // Returning here skips super.onSizeChanged for this one deferred sizing; later size changes
      // take the normal path.
      return;
    }
    super.onSizeChanged(w, h, ow, oh);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_USER_PRESENT);
    getContext().registerReceiver(screenReceiver, filter);
    resume();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    getContext().unregisterReceiver(screenReceiver);
    pause();
  }

  @Override
  protected void onWindowVisibilityChanged(int v) {
    super.onWindowVisibilityChanged(v);
    // Any value other than VISIBLE, such as INVISIBLE or GONE, pauses the view.
    if (v == AdInline.VISIBLE) {
      resume();
    } else {
      pause();
    }
  }

  @Override
  protected final void onAdPartReady(ExpandType type) {
    AdApplication context = (AdApplication) getContext()
        .getApplicationContext();
    SingleInnerContainer container = (SingleInnerContainer) context.getContainerStore()
        .getContainer();
    // The store is emptied before the null check, so a handed container is taken at most once.
    context.getContainerStore().setContainer(null);
    if (container == null) {
      return;
    }
    if (type == ExpandType.ONE_PART) {
      lifecycleController.setState(ActivityState.ON_RESUME);
      container.setLoaderListener(loaderListener);
      container.setParamListener(this);
      container.setMraidListener(mraidController);
      container.setWeakRefBaseContainer(this);
      // Inserting at getChildCount() - 1 keeps the current last child above the new container.
      addView(container, getChildCount() - 1, new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
      sizeController.updatePosition();
      container.setCurrentPosition(sizeController.getPosition());
      container.setSize(new Dimen(getWidth(), getHeight()));
      container.refreshPosition();

      // Example: if the view is still 0x0 here, the flag is cleared and the next onSizeChanged
      // applies the real width and height.
      if (getWidth() != 0 && getHeight() != 0) {
        container.updateVisibility(MraidController.toStates(new int[]{7}));
      } else {
        layoutPending = false;
      }
      showContainer(container, false);

    } else if (type == ExpandType.TWO_PART) {
      container.destroy();
      if (bannerAnimator.getShown() != null) {
        SingleInnerContainer shown = (SingleInnerContainer) bannerAnimator
            .getShown();
        shown.setForcedState(ContainerState.UNDEFINED);
        shown.updateVisibility(MraidController.toStates(new int[]{7}));
      }
    }
    // Runs for both expand types, but not when the store held no container.
    initSettings();
  }
}
