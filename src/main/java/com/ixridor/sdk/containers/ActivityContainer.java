/*
 * Full-screen ad host that builds its collaborators in the constructor and then asks the subclass
 * for its inner container, which runs last so it can use them. An inner container goes through
 * three steps. addInnerContainerView parks it just below the screen. showContainer takes it back
 * out so the subclass can put it in rootLayout. hideContainer marks the host closed and hands
 * hiding to the animator. Subclasses must assign animator before anything calls hideContainer.
 * onDestroy cancels queued tasks and releases the screen controller.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.BaseAnimator;
import com.ixridor.sdk.controllers.ConfigurationListener;
import com.ixridor.sdk.controllers.DefaultConfigurationController;
import com.ixridor.sdk.controllers.InnerContainerListener;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.controllers.ScreenController;
import com.ixridor.sdk.controllers.VisibilityListener;
import com.ixridor.sdk.controllers.VisibilityTracker;
import com.ixridor.sdk.controllers.ViewStateListener;
import com.ixridor.sdk.loader.AdRequestParams;
import com.ixridor.sdk.listeners.LoaderListener;
import com.ixridor.sdk.network.entities.Dimen;
import com.common.tasks.TaskQueue;

public abstract class ActivityContainer<T extends BaseInnerContainer> extends BaseCoreContainer
		implements InnerContainerListener, ViewStateListener {
	/**
	 * Set only by hideContainer and never cleared here, so once closed the container stays closed.
	 */
	private boolean closed = false;

	private TaskQueue handler;
	protected BaseAnimator animator;
	protected VisibilityTracker visibilityTracker;

	private ConfigurationListener configurationListener = new ActivityConfigListener(this);
	private VisibilityListener visibilityListener = new VisibilityListenerImpl(this);

	protected ScreenController screenController;
	// layout
	protected final RelativeLayout.LayoutParams containerLayoutParams;

	// Properties
	protected final AdRequestParams containerParams;

	// Loader, data, listener
	protected LoaderListener loaderListener;

	protected final RelativeLayout rootLayout;

	protected final T innerContainer;

	protected final MraidController mraidController;


	protected abstract T createInnerContainer(Context context);

	public abstract void setupInnerContainer(T container);

	public abstract void prepareInnerContainer(BaseInnerContainer container);

	protected ActivityContainer(Context context, AdRequestParams containerParams) {
		super(context);

		loaderListener = new LoaderListenerImpl(this);
		this.containerParams = containerParams;

		// Assigns the base class field with this concrete type, which is why
		// onConfigurationChanged can cast it back.
		configurationController = new DefaultConfigurationController(configurationListener);

		// Queue for AddContainerTask posts; onDestroy cancels it and sets it to null.
		handler = new TaskQueue(this);

		screenController = new ScreenController(this);

		containerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Match-parent and centered; the animator is added with these params, and animator.show
		// receives them too.
		containerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		rootLayout = new RelativeLayout(getContext());

		mraidController = new MraidController(getContext());
		visibilityTracker = new VisibilityTracker(visibilityListener);

		// Runs inside the superclass constructor chain, before subclass field initializers.
		// Implementations may use the base fields set above, but not their own fields.
		innerContainer = createInnerContainer(context);
	}

	@Override
	public void onAttach() {
		super.onAttach();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * The cast holds because the constructor always assigns a DefaultConfigurationController.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		((DefaultConfigurationController) configurationController).updateSettings();
	}

	// ---------------------------------------------------------------------------------------------
	// ///////////////////////////////// Inner management //////////////////////////////////////////
	// ---------------------------------------------------------------------------------------------

	/**
	 * Detaches the inner container from its current parent and adds it at screen size,
	 * positioned just below the visible screen.
	 */
	protected final void addInnerContainerView(BaseInnerContainer innerContainer) {
		setVisibility(View.VISIBLE);
		Dimen size = getScreenSize();

		// A view can have only one parent, so it is detached from any earlier one first.
		if (innerContainer.getParent() != null) {
			((ViewGroup) innerContainer.getParent()).removeView(innerContainer);
		}

		addView(innerContainer, size.width, size.height);
		// Only the top pixel row stays on screen: with a 1920 px screen height, y becomes 1919.
		innerContainer.setY(size.height - 1);

		// Only a SingleInnerContainer gets an AddContainerTask posted; other types stay parked.
		if (innerContainer instanceof SingleInnerContainer) {
			handler.post(new AddContainerTask(this, innerContainer));
		}
	}

	/**
	 * Takes the parked inner container out of this view; the subclasses then add it to their root
	 * layout and show it. Position is reset to the origin before removal so that re-adding it
	 * elsewhere does not carry the off-screen offset.
	 */
	protected void showContainer(BaseInnerContainer innerContainer, boolean animate) {
		innerContainer.setX(0);
		innerContainer.setY(0);
		removeView(innerContainer);
	}

	/**
	 * This marks the container closed, then hides through the animator, animated when the argument
	 * is true, so the animator must be set by then.
	 */
	protected void hideContainer(boolean animate) {
		closed = true;
		animator.hide(animate);
	}

	public final boolean isClosed() {
		return closed;
	}

	protected final void postInnerContainer(BaseInnerContainer innerContainer) {
		// Unlike addInnerContainerView, this posts with no type check and passes 0 as the second
		// argument.
		handler.post(new AddContainerTask(this, innerContainer), 0);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// After the first call handler and screenController are null, so a second call skips the
		// cancel and the release.
		if (handler != null)
			handler.cancel();

		handler = null;

		if (screenController != null)
			screenController.release();

		screenController = null;
	}
}
