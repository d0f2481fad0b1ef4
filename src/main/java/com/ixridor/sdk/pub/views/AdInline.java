/*
 * Hosts an inline ad inside a layout. initialize builds one small callback object per hook and
 * passes them to the controllers. onAdResult takes a loaded result and posts a task for it. New
 * containers enter through addInnerContainerView, wait in the task queue, and are then handed to
 * the banner animator by showContainer. The view's size is adjusted once through setLayoutParams,
 * guarded by layoutFlag; setting an ad size, restoring state or measuring a dynamic parent width
 * opens that adjustment again. Attach and detach start and pause the controllers in a fixed order,
 * and SavedState carries them across recreation in a parcel layout that its writer and reader must
 * share.
 */
package com.ixridor.sdk.pub.views;

import static com.ixridor.sdk.web.MraidController.CURRENT_POSITION;
import static com.ixridor.sdk.web.MraidController.DEFAULT_POSITION;
import static com.ixridor.sdk.web.MraidController.MAX_SIZE;
import static com.ixridor.sdk.web.MraidController.READY;
import static com.ixridor.sdk.web.MraidController.SCREEN_SIZE;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.AnimatorListener;
import com.ixridor.sdk.animators.BannerAnimator;
import com.ixridor.sdk.containers.BaseCoreContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.InnerListener;
import com.ixridor.sdk.containers.PlayTimeListener;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.containers.VideoInnerContainer;
import com.ixridor.sdk.controllers.AttributeParser;
import com.ixridor.sdk.controllers.BannerCallback;
import com.ixridor.sdk.controllers.CloseButtonCallback;
import com.ixridor.sdk.controllers.CloseButtonShowBehavior;
import com.ixridor.sdk.controllers.CloseController;
import com.ixridor.sdk.controllers.ConfigurationCallback;
import com.ixridor.sdk.controllers.ConfigurationController;
import com.ixridor.sdk.controllers.ConnectionController;
import com.ixridor.sdk.controllers.ContainerController;
import com.ixridor.sdk.controllers.ContainerHolder;
import com.ixridor.sdk.controllers.ContainerTracker;
import com.ixridor.sdk.controllers.ContainerViewProvider;
import com.ixridor.sdk.controllers.ControllerListener;
import com.ixridor.sdk.controllers.FullscreenController;
import com.ixridor.sdk.controllers.InnerCallback;
import com.ixridor.sdk.controllers.InnerContainerListener;
import com.ixridor.sdk.controllers.LifecycleCallback;
import com.ixridor.sdk.controllers.LifecycleController;
import com.ixridor.sdk.controllers.LifecycleState;
import com.ixridor.sdk.controllers.MraidCallback;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.controllers.MraidEventListener;
import com.ixridor.sdk.controllers.MraidStateListener;
import com.ixridor.sdk.controllers.ParamsCallback;
import com.ixridor.sdk.controllers.ScreenController;
import com.ixridor.sdk.controllers.SizeCallback;
import com.ixridor.sdk.controllers.SizeController;
import com.ixridor.sdk.controllers.StateCallback;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.entities.CloseButtonPosition;
import com.ixridor.sdk.entities.video.VideoAd;
import com.ixridor.sdk.listeners.InterstitialListener;
import com.ixridor.sdk.listeners.LoaderListener;
import com.ixridor.sdk.listeners.StateListener;
import com.ixridor.sdk.network.connection.ConnectionManager;
import com.ixridor.sdk.network.entities.AdDimensions;
import com.ixridor.sdk.network.entities.AdMediaSkin;
import com.ixridor.sdk.network.entities.AdState;
import com.ixridor.sdk.network.entities.AdType;
import com.ixridor.sdk.network.entities.AnimationType;
import com.ixridor.sdk.network.entities.BannerResponse;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.entities.ExpandType;
import com.ixridor.sdk.network.entities.PlacementType;
import com.ixridor.sdk.network.errors.AdError;
import com.ixridor.sdk.network.logging.AdLog;
import com.ixridor.sdk.receivers.ExpandBCReceiver;
import com.ixridor.sdk.receivers.ExpandListener;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.DynamicAdSize;
import com.ixridor.sdk.utils.AdApplication;
import com.ixridor.sdk.utils.ViewUtils;

import adform.sdk.res.values.AdformDefaults;

import com.common.tasks.TaskQueue;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>This view class represents a server hosted banner's container. If your
 * layout has a fixed width and height you should specify it inside the
 * layout file.</p>
 * 
 * <p>Otherwise you should call setLayoutParams() method to properly define
 * banner's surface</p>
 * 
 */
public class AdInline extends BaseCoreContainer implements ContainerViewProvider, InnerContainerListener, ControllerListener {
  // external listeners
  protected InterstitialListener listener;
  protected StateListener stateListener;
  protected PlayTimeListener adClickListener;
  // additional states' controllers
  protected MraidController mraidController;
  /**
   * Holds the video options set through the setVideo methods. setAdSize also stores the banner
   * pixel size here, and the object is carried through SavedState.
   */
  VideoSettings videoSettings;
  protected LifecycleController lifecycleController;
  ScreenController screenController;
  CloseController closeController;
  FullscreenController fullscreenController;
  // holder for different types of containers
  protected ContainerHolder containerHolder;
  // container controller
  protected ContainerController containerController;
  // request parameters and the layout size they give
  protected ConnectionController connectionController = new ConnectionController();
  // size measurement controller and listeners
  SizeController sizeController;
  protected InnerCallback innerCallback;
  protected InnerListener innerListener;
  protected LoaderListener loaderListener;
  private SizeCallback sizeCallback;
  private ParamsCallback paramsCallback;
  // animation controller
  protected BannerAnimator bannerAnimator;
  /**
   * Changed only by setModalPresentationStyle, which ignores null, so it stays SLIDE until a
   * non-null type is given.
   */
  protected AnimationType modalPresentationStyle = AnimationType.SLIDE;
  private AnimatorListener animationListener;
  private ConfigurationCallback configurationCallback;
  private BannerCallback bannerCallback;
  // queue for the tasks posted to this view
  protected TaskQueue taskQueue;
  // outer view for inline content layout
  RelativeLayout contentLayout;
  // callback for expand behavior
  private ExpandListener expandCallback;
  private ExpandBCReceiver expandReceiver;
  private ContainerTracker containerTracker;
  // surface specific states
  protected AdMediaSkin videoSkinType = AdMediaSkin.DEFAULT;
  private ControllerListener controllerCallback;
  protected boolean dimOverlayEnabled = true;

  /**
   * Opens the one-time adjustment in setLayoutParams. While true, the next call runs
   * adjustLayoutParams, and a successful call clears it. onMeasure and resetLayout set it again.
   */
  protected boolean layoutFlag = true;
  /**
   * Read by applyCloseButton, set through setShowCloseButton, and kept across state save and
   * restore.
   */
  private boolean showCloseButton;
  /**
   * In this class it is only saved and restored through SavedState.
   */
  protected boolean pendingFlag;
  /**
   * When true, addInnerContainerView makes this view VISIBLE before adding a new container.
   */
  protected boolean visibleOnAttach = true;
  /**
   * Set from SavedState on restore. onAttach reloads the ad when this is set and no container was
   * kept, then clears it so the reload happens once.
   */
  private boolean reloadPending = false;
  /**
   * Parent content width in pixels, measured by onMeasure for dynamic ad sizes. 0 means not yet
   * measured, so measuring is tried again on the next pass.
   */
  private int parentWidth;
  /**
   * Served creative size from the last banner response, scaled by density where it is used.
   * Together with wrapContent it makes hasFixedSize true and fixes the container size.
   */
  protected AdDimensions adDimensions;
  protected boolean wrapContent = true;
  // argument saver for ad's type
  AdType bannerType = AdType.BANNER;
  // handler to post Runnables to
  private Handler handler = new Handler();
  // resize properties
  SingleInnerContainer resizedContainer;
  private CloseButtonCallback closeButtonCallback;
  private MraidEventListener mraidEventListener;
  private MraidStateListener mraidStateListener;
  private StateCallback stateCallback;
  private MraidCallback mraidCallback;
  private LifecycleCallback lifecycleCallback;
  private ControllerListener dialogListener;

  /**
   * Class constructor
   * 
   * @param context - application context
   */
  public AdInline(Context context) {
    // Built in code there are no XML attributes, so initialize receives a null parameter map.
    super(context);
    initialize(null);
  }

  /**
   * Class constructor. Used for inflate
   * 
   * @param context - application context
   * @param attrs - attribute set of current viewer /view/ instance
   */
  public AdInline(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Inflated from XML: the attribute set is parsed into the parameter map that the connection
    // controller reads.
    initialize(AttributeParser.parse(attrs));
  }

  /**
   * Class constructor. Used for inflate
   * 
   * @param context - application context
   * @param attrs - attribute set of current viewer /view/ instance
   * @param defStyle - style flag
   */
  public AdInline(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize(AttributeParser.parse(attrs));
  }

  /**
   * Takes the request parameters directly as a map and passes a null attribute set to the base
   * class.
   */
  public AdInline(Context context, HashMap<String, String> map) {
    super(context, null);
    initialize(map);
  }

  /**
   * Initializes controllers and listeners
   * 
   * @param map set of vital parameters
   */
  private void initialize(HashMap<String, String> map) {
    // callbacks
    controllerCallback = new InlineControllerListener(this);
    // Every callback is created before the controller that receives it, so no controller below is
    // handed a null callback.
    configurationCallback = new InlineConfigurationCallback(this);
    animationListener = new InlineAnimatorListener(this);
    bannerCallback = new InlineBannerCallback(this);
    innerCallback = new InlineInnerCallback(this);
    innerListener = new InlineInnerListener(this);
    loaderListener = new InlineLoaderListener(this);
    paramsCallback = new InlineParamsCallback(this);
    sizeCallback = new InlineSizeCallback(this);
    lifecycleCallback = new InlineLifecycleCallback(this);
    expandCallback = new InlineExpandCallback(this);
    mraidCallback = new InlineMraidCallback(this);
    stateCallback = new InlineStateCallback(this);
    dialogListener = new InlineControllerListener(this);
    closeButtonCallback = new InlineCloseButtonCallback(this);
    mraidEventListener = new InlineMraidEventListener(this);
    mraidStateListener = new InlineMraidStateListener(this);
    contentLayout = new RelativeLayout(getContext());
    // video settings
    videoSettings = new VideoSettings();
    // dimensions
    getContext().getResources().getDimension(AdformDefaults.controlsSize);
    fullscreenController = new FullscreenController(getContext(), controllerCallback);
    configurationController = new ConfigurationController(configurationCallback);
    // read custom /or inflated/ params if necessary
    connectionController.setParams(map);
    // In the layout editor only the view binding and visibility are set. The animator and the
    // size, lifecycle, MRAID, close, container and screen controllers are never created, so code
    // reachable in edit mode has to allow for them being null.
    if (isInEditMode()) {
      // just a view settings
      connectionController.bindView(this);
      setVisibility(VISIBLE);
    } else {
      // animation
      bannerAnimator = new BannerAnimator(getContext(), AnimationType.SLIDE, connectionController.getInitialSize(getContext()), animationListener);
      // The animator is the surface that later shows containers. It starts with the initial size
      // computed from the parsed parameters and the inner layout params.
      addView(bannerAnimator, 0, getInnerViewLayoutParams());
      // container tracker
      containerTracker = new ContainerTracker(this);
      // close button controller
      closeController = new CloseController(closeButtonCallback);
      // container controller
      containerController = new ContainerController(getContext(), innerCallback, bannerCallback);
      containerController.setDebugMode(connectionController.isDebugMode());
      // size measurement controller
      sizeController = new SizeController(this);
      // The params and size callbacks are set before the offset. The offset is the status bar
      // height only while the status bar is visible: a 72 px bar gives (0, 72), and otherwise it
      // is (0, 0).
      sizeController.setParamsCallback(paramsCallback);
      sizeController.setSizeCallback(sizeCallback);
      // status bar handler
      sizeController.setOffset(new Dimen(0, statusBarVisible ? statusBarHeight : 0));
      // task queue
      taskQueue = new TaskQueue(this);
      // container holder
      containerHolder = new ContainerHolder();
      // lifecycle controller
      lifecycleController = new LifecycleController(lifecycleCallback);
      // mraid controller
      mraidController = new MraidController(getContext());
      // All MRAID hooks are attached here, before onAttach or onAdPartReady hand this controller
      // to a container as its MRAID listener.
      mraidController.setMraidCallback(mraidCallback);
      mraidController.setStateCallback(stateCallback);
      mraidController.setControllerListener(dialogListener);
      mraidController.setMraidEventListener(mraidEventListener);
      mraidController.setMraidStateListener(mraidStateListener);
      // expand receiver
      expandReceiver = new ExpandBCReceiver(expandCallback);
      // handler for onResume/onPause states
      screenController = new ScreenController(this);
      // start screen handling
      screenController.start();
    }
  }

  public void initSettings() {
    // Starts loading through the container controller. onAdPartReady calls this after it places or
    // drops an expanded part.
    containerController.startLoading();
  }

  /**
   * 
   * @return view's wrapping params
   */
  @Override
  protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
    // Full size and centred horizontally unless hasFixedSize is true. In that case the served size
    // is scaled by density: 320 x 50 at density 2.0 becomes 640 x 100 px, and the int cast drops
    // any fraction.
    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
    if (hasFixedSize()) {
      rl.width = (int) (adDimensions.getWidth() * density);
      rl.height = (int) (adDimensions.getHeight() * density);
    }
    return rl;
  }

  protected FrameLayout.LayoutParams getFrameViewLayoutParams() {
    // Same sizing rule as getInnerViewLayoutParams, but as FrameLayout params, used when the
    // animator shows a container.
    FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    rl.gravity = Gravity.CENTER_HORIZONTAL;
    if (hasFixedSize()) {
      rl.width = (int) (adDimensions.getWidth() * density);
      rl.height = (int) (adDimensions.getHeight() * density);
    }
    return rl;
  }

  @Override
  public void setLayoutParams(ViewGroup.LayoutParams params) {
    // In fullscreen, and once the one-time adjustment is done, the params pass through unchanged.
    // Otherwise the connection controller may replace them with a wrapped fixed size. If it
    // returns null, nothing is applied and layoutFlag stays true, so the next call tries again.
    if (fullscreenController.isFullscreen()) {
      // dont adjust if in fullscreen
      super.setLayoutParams(params);
    } else if (!layoutFlag) {
      // the one-time adjustment is done: params are taken as given
      super.setLayoutParams(params);
    } else {
      // wrap fixed size if possible
      params = connectionController.adjustLayoutParams(getContext(), params, wrapContent);
      // set expand height /may be changed by new size/
      if (!isInEditMode() && params != null) {
        // The animator's expand height follows the adjusted params. This is skipped in edit mode,
        // where no animator exists.
        bannerAnimator.setExpandHeight(ViewUtils.getLayoutSize(params));
      }
      // validate params
      if (params != null) {
        super.setLayoutParams(params);
        // permit only one time change
        layoutFlag = false;
      }
    }
  }

  /**
   * Returns if dimensions are already set
   * 
   * @return dimension status
   */
  protected final boolean hasFixedSize() {
    // True when a served size is known, wrapping is on, and the ad size is absent or not a
    // DynamicAdSize. A DynamicAdSize therefore never gets the fixed served size.
    return adDimensions != null && wrapContent && (getAdSize() == null || !(getAdSize() instanceof DynamicAdSize));
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Each size change updates the expand height. Unless an expand is in progress, the size
    // controller refreshes and the current single container (cached, tagged or shown) gets the new
    // position and the w x h size. It then publishes max size, screen size and both positions.
    super.onSizeChanged(w, h, oldw, oldh);
    if (!isInEditMode()) {
      // set expand height /may be changed by new size/
      bannerAnimator.setExpandHeight(ViewUtils.getLayoutSize(getLayoutParams()));

      // do not reset size during an ongoing expand event since it
      // manually
      // resets the layout if the container
      if (!ViewUtils.isExpanding(getContext())) {
        sizeController.refresh();
        SingleInnerContainer resized = getSingleInnerContainer();
        if (resized != null) {
          resized.setCurrentPosition(sizeController.getCurrentPosition());
          resized.setSize(new Dimen(w, h));
          resized.refreshPosition();
          resized.updateVisibility(MAX_SIZE, SCREEN_SIZE, CURRENT_POSITION, DEFAULT_POSITION);
        }
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // For a dynamic ad size, the parent width minus its horizontal padding becomes the available
    // width: 1080 px with 16 px padding on each side gives 1048. A result of 0 leaves parentWidth
    // at 0, so a later measure pass retries.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    if (getAdSize() != null && getAdSize() instanceof DynamicAdSize && parentWidth == 0) {
      ViewParent parent = getParent();
      if (parent != null) {
        parentWidth = ((View) parent).getWidth();
        int left = 0;
        int right = 0;
        if (parent instanceof ViewGroup) {
          left = ((ViewGroup) parent).getPaddingLeft();
          right = ((ViewGroup) parent).getPaddingRight();
        }
        parentWidth = Math.max(parentWidth - left - right, 0);
        if (parentWidth > 0) {
          connectionController.setParentWidth(getContext(), parentWidth);
          // Reopens the one-time layout adjustment for the new width. The update is posted so it
          // runs after this measure pass instead of inside it.
          layoutFlag = true;
          post(new LayoutUpdateTask(this));
        }
      }
    }
  }

  @Override
  protected void onAttachedToWindow() {
    // The receiver is registered on every attach and unregistered in onDetachedFromWindow, so the
    // two calls must stay paired.
    super.onAttachedToWindow();
    // register expander callbacks for current instance; only this app sends them
    IntentFilter filter = new IntentFilter("com.ixridor.app.EXPAND_ONE_RECEIVER");
    // The flags overload of registerReceiver exists from API 33. RECEIVER_NOT_EXPORTED keeps
    // broadcasts from other apps out of the receiver.
    if (Build.VERSION.SDK_INT >= 33) {
      getContext().registerReceiver(expandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      getContext().registerReceiver(expandReceiver, filter);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Undoes the registration from onAttachedToWindow. Android throws IllegalArgumentException for
    // a receiver that is not registered.
    getContext().unregisterReceiver(expandReceiver);
  }

  @Override
  public void onAttach() {
    // Starts the controllers in this order: configuration, size, lifecycle, container, screen. It
    // then shows any container kept in the holder, for example after recreation, and points its
    // listeners at this instance.
    AdLog.info(":" + getClass() + ":" + this);
    super.onAttach();
    if (!isInEditMode()) {
      ConnectionManager.getInstance(getContext());
      // config controller
      configurationController.start();

      // size controller
      sizeController.start();
      // lifecycle controller
      lifecycleController.resume();
      // container controller
      containerController.resume();
      // screen controller
      screenController.resume();
      BaseInnerContainer container = containerHolder.getContainer(getContext());
      // container
      if (container != null && container instanceof VideoInnerContainer) {
        VideoInnerContainer video = (VideoInnerContainer) container;
        video.setFullscreenController(fullscreenController);
        video.setParamListener(this);
        video.setInnerListener(innerListener);
        screenController.setContainerLoaded(true);
      }

      if (container != null) {
        // A single container is relinked to this view, to the MRAID controller and to the loader
        // listener. It gets the close button when showCloseButton is set.
        if (container instanceof SingleInnerContainer) {
          SingleInnerContainer single = (SingleInnerContainer) container;
          single.setParamListener(this);
          single.setMraidListener(mraidController);
          single.setWeakRefBaseContainer(this);
          single.setLoaderListener(loaderListener);
          if (closeController.isActive()) {
            closeController.setActive(true);
          }
          applyCloseButton(single);
          screenController.setContainerLoaded(true);

        }
        // A kept container is shown again without animation. If there is none, a pending reload
        // from restored state asks the container controller to load again.
        showContainer(container);
      } else if (reloadPending) {
        AdLog.debug("Ad reload");
        containerController.reload();

      }
      // The shown container is resumed here and paused in onDetach.
      if (bannerAnimator.getShown() != null) {
        bannerAnimator.getShown().resume();
      }
      // Cleared on every attach outside edit mode, so a restored reload flag causes at most one
      // reload.
      reloadPending = false;
    }
  }

  @Override
  public void onDetach() {
    // Reverses onAttach. The screen controller and the shown container pause first, then the
    // shared connection manager disconnects and the configuration and size controllers stop.
    AdLog.info(":" + getClass() + ":" + this);
    super.onDetach();

    if (!isInEditMode()) {
      screenController.pause();
      if (bannerAnimator.getShown() != null) {
        bannerAnimator.getShown().pause();
      }
      // disconnect from network
      ConnectionManager.getInstance(getContext()).disconnect();
      // config controller
      configurationController.stop();
      // size controller
      sizeController.stop();
      // lifecycle controller
      if (!configurationController.isChangingConfiguration(getContext())) {
        // The lifecycle pause is skipped while the configuration is changing, for example on
        // rotation, so recreation is not reported as a pause.
        lifecycleController.pause();
      }
      // container controller
      containerController.pause();
    }
  }

  @Override
  public final void onDestroy() {
    // Each controller is destroyed or released and then set to null. The null checks let this run
    // for an edit-mode view, where these controllers were never created.
    super.onDestroy();
    if (containerController != null) {
      containerController.destroy();
    }
    containerController = null;
    // drop the queued tasks
    if (taskQueue != null) {
      taskQueue.cancel();
    }
    taskQueue = null;
    // stop size measurement loop
    if (sizeController != null) {
      sizeController.destroy();
    }
    sizeController = null;
    // stop lifecycle loop
    if (lifecycleController != null) {
      lifecycleController.destroy();
    }
    lifecycleController = null;
    // stop container tracker
    if (containerTracker != null) {
      containerTracker.release();
    }
    containerTracker = null;

    mraidController = null;
    // simple listeners
    animationListener = null;
    innerCallback = null;
    loaderListener = null;
    paramsCallback = null;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // fix extreme resize states
    if (!isInEditMode()) {

      // Finishes a close that is waiting for removal. When the shown container is a single
      // container and the close controller is active with a removal pending, the controller is
      // deactivated, the holder and animator drop the container, and its loader listener is
      // cleared.
      if (bannerAnimator.getShown() != null && bannerAnimator.getShown() instanceof SingleInnerContainer && closeController.isActive()
          && closeController.isPendingRemoval()) {
        SingleInnerContainer shown = (SingleInnerContainer) bannerAnimator.getShown();
        closeController.setActive(false);
        containerHolder.setContainer(null);
        bannerAnimator.removeView(shown);
        shown.setLoaderListener(null);

        // The rest of the removal is posted, so it runs after this layout pass rather than during
        // it.
        post(new ContainerRemovalTask(this, shown));
      }

    }
  }

  /**
   * Define if video ad should close after video complete
   *
   * @param enabled true to close after video is complete
   */
  public void setVideoCloseOnComplete(boolean enabled) {
    // Stored in videoSettings, which SavedState carries, so the choice survives recreation.
    videoSettings.setCloseOnComplete(enabled);
  }

  /**
   * Video ads will start muted if true, unmuted otherwise
   *
   * @param muted true to start muted, unmuted otherwise
   */
  public void setVideoMuteOnInit(boolean muted) {
    videoSettings.setMuteOnInit(muted);
  }

  /**
   * Sets when the video close button is shown.
   *
   * @param behavior the behavior
   */
  public void setVideoCloseButtonShowBehavior(CloseButtonShowBehavior behavior) {
    videoSettings.setCloseButtonShowBehavior(behavior);
  }

  /**
   * Returns video settings
   *
   * @return video settings
   */
  public VideoSettings getVideoSettings() {
    return videoSettings;
  }

  /**
   * Sets the skin for the player
   *
   * @param playerSkinType skin type
   */
  public void setVideoPlayerSkinType(AdMediaSkin playerSkinType) {
    this.videoSkinType = playerSkinType;
  }

  /**
   * Returns the behavior
   *
   * @return close button behavior
   */
  public CloseButtonShowBehavior getCloseButtonShowBehavior() {
    return videoSettings.getCloseButtonShowBehavior();
  }

  /**
   * Returns the skin used for the player
   *
   * @return video skin type
   */
  public AdMediaSkin getVideoPlayerSkinType() {
    return videoSkinType;
  }

  /**
   * Sets keywords used for ad fetching
   *
   * @param keywords array of keywords
   */
  public void setKeywords(ArrayList<String> keywords) {
    // Passed to the connection controller, which holds the request parameters.
    connectionController.setKeywords(keywords);
  }

  /**
   * Sets key-values used for ad fetching
   *
   * @param keyValues key-values map
   */
  public void setKeyValues(HashMap<String, String> keyValues) {
    connectionController.setKeyValues(keyValues);
  }

  @Override
  public void setAdSize(AdSize adSize) {
    // Besides the base behaviour, stores the ad size in pixels on videoSettings: 300 x 250 at
    // density 3.0 gives 900 x 750. Nothing is stored when videoSettings is not assigned yet or
    // adSize is null.
    super.setAdSize(adSize);
    if (videoSettings != null) {
      if (adSize != null) {
        videoSettings.setBannerSize(new Dimen((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
      }
    }
    // Re-applies the current params, which pass through the adjustment path while it is open.
    setLayoutParams(getLayoutParams());
  }

  @Override
  public AdState getState() {
    // An inline view reports DEFAULT whatever it currently shows.
    return AdState.DEFAULT;
  }

  @Override
  public PlacementType getPlacementType() {
    // resizeWebView checks this value before resizing.
    return PlacementType.INLINE;
  }

  @Override
  public View getView() {
    return this;
  }

  @Override
  public View getResizedView() {
    // Null until getSingleInnerContainer caches a resized container.
    return resizedContainer != null ? resizedContainer : null;
  }

  @Override
  public void setDebugMode(boolean enabled) {
    super.setDebugMode(enabled);
    // Forwarded so the container controller uses the same debug flag as the base class.
    containerController.setDebugMode(enabled);
  }

  @Override
  public void setAdTag(String adTag) {
    super.setAdTag(adTag);
    containerController.setAdTag(adTag);
  }

  public void setListener(InterstitialListener listener) {
    // This listener receives onError from onAdResult when the result is an AdError.
    this.listener = listener;
  }

  /**
   * Sets state listener
   *
   * @param stateListener listener
   */
  public void setStateListener(StateListener stateListener) {
    this.stateListener = stateListener;
  }

  public void setAdClickListener(PlayTimeListener listener) {
    this.adClickListener = listener;
  }

  public void setBannerAnimationType(AnimationType animationType) {
    if (animationType != null) {
      // A null type is ignored, and the animator keeps its current type.
      bannerAnimator.setAnimationType(animationType);
    }
  }

  public void setModalPresentationStyle(AnimationType type) {
    if (type != null) {
      modalPresentationStyle = type;
    }
  }

  /**
   * Method to set banner's shadow visibility
   * 
   * @param enabled - is shadow visible?
   */
  public void setDimOverlayEnabled(boolean enabled) {
    dimOverlayEnabled = enabled;
  }

  @Override
  public Dimen getMaxSize() {
    return super.getMaxSize();
  }

  @Override
  protected final void initStatusBarHeight() {
    // A statusBarHeight of -1 means not read yet, so the callback is registered and the height
    // read only on the first call.
    if (statusBarHeight == -1) {
      ViewUtils.registerStatusBarCallback(getContext(), new StatusBarHeightListener(this));
      statusBarHeight = ViewUtils.getStatusBarHeight(getContext());
    }
  }

  @Override
  protected final void addInnerContainerView(BaseInnerContainer container) {
    // A view can have only one parent, so the container is removed from any earlier parent before
    // this view adds it.
    if (container.getParent() != null && container.getParent() instanceof ViewGroup) {
      ((ViewGroup) container.getParent()).removeView(container);
    }
    contentLayout.removeAllViews();
    if (visibleOnAttach) {
      setVisibility(VISIBLE);
    }
    ViewUtils.prepareView((ViewGroup) this);
    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
    // The container is added at index 0, full size and centred, below the other children.
    addView(container, 0, rl);
    // Kept invisible until the queue runs ContainerShowTask, which moves it into the animator.
    container.setVisibility(INVISIBLE);

    // The task queue shows it later. showContainer then takes it off this view and hands it to the
    // animator.
    taskQueue.post(new ContainerShowTask(this, container));
  }

  @Override
  protected final void showContainer(BaseInnerContainer container, boolean animated) {
    // Moves the container from this view into the animator with the frame params. It animates only
    // when the caller asks and the size controller allows it. The holder keeps the container so
    // onAttach can show it again.
    removeView(container);
    container.setVisibility(VISIBLE);
    FrameLayout.LayoutParams rl = getFrameViewLayoutParams();
    containerTracker.track(container);
    if (sizeController.canAnimate()) {
      bannerAnimator.show(container, rl, animated);
    } else {
      bannerAnimator.show(container, rl, false);
    }
    containerHolder.setContainer(container);
  }

  /**
   * Shows a restored container
   */
  private void showContainer(BaseInnerContainer container) {
    // Used for containers restored from the holder. The container is detached from any parent,
    // tracked and shown without animation.
    if (container != null) {
      if (container.getParent() != null) {
        ((ViewGroup) container.getParent()).removeView(container);
      }
      removeView(container);
      container.setVisibility(VISIBLE);
      containerTracker.track(container);
      FrameLayout.LayoutParams rl = getFrameViewLayoutParams();
      bannerAnimator.show(container, rl, false);
      containerHolder.setContainer(container);
    }
  }

  // resizes the web view of an inline container
  void resizeWebView(SingleInnerContainer container, int width, int height) {
    // Acts only for the inline placement and only when the container has a web view. The width and
    // height go straight to the web view's resize.
    if (getPlacementType() == PlacementType.INLINE && container != null
        && container.getWebView() != null) {
      container.getWebView().resize(width, height);
    }
  }

  @Override
  protected final void hideContainer(boolean animated) {
    // hide shown container
    bannerAnimator.hide(animated);
    // Clearing the holder means a later onAttach will not restore the hidden container.
    containerHolder.setContainer(null);
  }

  void setShowCloseButton(boolean show) {
    this.showCloseButton = show;
  }

  void onAdResult(Object result) {
    // Handles one result by type, and ignores null and other types. An AdError is logged and
    // passed to the listener, and the container is hidden with animation.
    if (result != null) {
      if (result instanceof AdError) {
        AdError error = (AdError) result;
        String msg = error.getType().name() + " error. " + error.getMessage();
        AdLog.error(msg);
        if (listener != null) {
          listener.onError(this, msg);
        }
        hideContainer(true);
      } else if (result instanceof VideoAd) {
        // bannerType becomes VIDEO even when the post below is skipped, so saved state records a
        // video ad.
        bannerType = AdType.VIDEO;
        // display unless a video container is already shown
        if (bannerAnimator.getShown() == null || !(bannerAnimator.getShown() instanceof VideoInnerContainer)) {
          // Posting is skipped when a video container is already shown, so the same ad is not
          // shown twice. The delay is longer in debug mode.
          handler.postDelayed(new VideoResultTask(this, result), adSettings.isDebugMode() ? 1000 : 100);
        }
      } else if (result instanceof BannerResponse) {
        // The served dimensions replace adDimensions before the banner task runs 100 ms later, so
        // params built afterwards use the new fixed size. A response without dimensions sets
        // adDimensions to null, which turns hasFixedSize off, and leaves the served size
        // unchanged.
        bannerType = AdType.BANNER;
        BannerResponse banner = (BannerResponse) result;
        String content = BannerResponse.getContent(banner);
        adDimensions = banner.getAdInfo().getDimensions();
        if (adDimensions != null) {
          connectionController.setServedAdSize(new AdSize(adDimensions.getWidth(), adDimensions.getHeight()));
        }
        handler.postDelayed(new BannerResultTask(this, banner, content), 100);
      }
    }
  }

  // places the stored container of a two part ad
  protected void onAdPartReady(ExpandType type) {
    // Requires the application context to be an AdApplication. The stored container is taken and
    // the store is cleared, so it cannot be handed out twice.
    AdApplication context = (AdApplication) getContext().getApplicationContext();
    SingleInnerContainer resized = (SingleInnerContainer) context.getContainerStore().getContainer();
    context.getContainerStore().setContainer(null);
    if (type == ExpandType.ONE_PART) {

      // The expanded container returns to this view and is wired to this view's listeners. It is
      // added at getChildCount() - 1, just below the current last child: with 2 children it goes
      // to index 1.
      lifecycleController.setState(LifecycleState.ON_RESUME);
      resized.setLoaderListener(loaderListener);
      resized.setParamListener(this);
      resized.setMraidListener(mraidController);
      resized.setWeakRefBaseContainer(this);
      addView(resized, getChildCount() - 1, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      sizeController.refresh();
      if (closeController.isActive()) {
        // When the close controller is active, a view tagged screenshoot is removed from the root
        // view before the container is restored through the controller.
        if (getRootView().findViewWithTag("screenshoot") != null) {
          ViewGroup parent = ((ViewGroup) getRootView());
          parent.removeView(getRootView().findViewWithTag("screenshoot"));
        }
        closeController.restoreContainer(resized, loaderListener);
        resizedContainer = null;
      }

      // The container takes the current position and this view's size, publishes READY, and is
      // shown without animation.
      resized.setCurrentPosition(sizeController.getCurrentPosition());
      resized.setSize(new Dimen(getWidth(), getHeight()));
      resized.refreshPosition();
      resized.updateVisibility(READY);
      showContainer(resized, false);
    } else if (type == ExpandType.TWO_PART) {
      // For two parts, the separate expanded container is destroyed. The shown single container
      // has its forced state set to UNDEFINED and publishes READY again.
      resized.destroy();
      if (bannerAnimator.getShown() != null) {
        SingleInnerContainer current = (SingleInnerContainer) bannerAnimator.getShown();
        current.setForcedState(AdState.UNDEFINED);
        current.updateVisibility(READY);
      }
    }
    // Loading restarts for either expand type, and for any other type value too.
    initSettings();
  }


  @Override
  protected Parcelable onSaveInstanceState() {
    // Controllers are stored as object references. They become bytes only if the SavedState is
    // written to a parcel, where they go through Java serialization.
    Parcelable superState = super.onSaveInstanceState();
    SavedState ss = new SavedState(superState);
    ss.closeController = closeController;
    ss.configurationController = configurationController;
    ss.containerHolder = containerHolder;
    ss.containerController = containerController;
    ss.lifecycleController = lifecycleController;
    ss.fullscreen = fullscreenController.isFullscreen();
    ss.bannerType = bannerType;
    ss.videoSettings = videoSettings;
    ss.adDimensions = adDimensions;
    ss.pendingFlag = pendingFlag;
    ss.showCloseButton = showCloseButton;
    return ss;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // Assumes the state is a SavedState made by onSaveInstanceState. Restored controllers get this
    // instance's callbacks again, and the container controller restores against the current
    // context.
    SavedState ss = (SavedState) state;
    closeController = ss.closeController;
    closeController.setCallback(closeButtonCallback);

    configurationController = ss.configurationController;
    configurationController.setCallback(configurationCallback);
    containerHolder = ss.containerHolder;
    containerController = ss.containerController;
    containerController.setInnerCallback(innerCallback);
    containerController.setBannerCallback(bannerCallback);
    containerController.restore(getContext());
    lifecycleController = ss.lifecycleController;
    lifecycleController.setCallback(lifecycleCallback);
    if (ss.fullscreen) {
      fullscreenController.restoreFullscreen();
    }
    bannerType = ss.bannerType;
    videoSettings = ss.videoSettings;
    // After a parcel round trip this is always true, because writeToParcel writes 1 in this slot.
    // A SavedState passed back without parcelling keeps the default false.
    reloadPending = ss.reloadPending;
    adDimensions = ss.adDimensions;
    pendingFlag = ss.pendingFlag;
    showCloseButton = ss.showCloseButton;
    // The base state is restored after the fields. resetLayout then reapplies the layout params
    // using the restored adDimensions.
    super.onRestoreInstanceState(ss.superState);
    resetLayout();
  }

  // initial layout reset method
  protected void resetLayout() {
    // Reopens the one-time adjustment and reapplies the current params, except for dynamic sizes.
    // For those, onMeasure reopens the layout once the parent width is known.
    if (getAdSize() == null || !(getAdSize() instanceof DynamicAdSize)) {
      layoutFlag = true;
      setLayoutParams(getLayoutParams());
    }
  }

  final void applyCloseButton(SingleInnerContainer container) {
    // Adds a top-right close button wired to a CloseButtonListener only when showCloseButton is
    // set. Otherwise the container is left as it is.
    if (showCloseButton) {
      container.addCloseButton(CloseButtonPosition.TOP_RIGHT, false);
      container.setCloseListener(new CloseButtonListener(this));

    }
  }

  /**
   * Parcelable state for this view. The layout written by writeToParcel and read by the Parcel
   * constructor must match field for field and in the same order.
   */
  public static class SavedState implements Parcelable {

    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

    /**
     * Marks an absent base state. A null base state read from a parcel becomes emptyState, and the
     * constructor that takes a base state maps emptyState back to null.
     */
    private static SavedState emptyState = new SavedState() {};

    Parcelable superState;

    private String innerTag;

    public CloseController closeController;
    public ConfigurationController configurationController;
    public AdType bannerType;
    public VideoSettings videoSettings;
    public boolean reloadPending;
    public AdDimensions adDimensions;
    public boolean pendingFlag;
    public boolean showCloseButton;
    public ContainerHolder containerHolder;
    public ContainerController containerController;
    public LifecycleController lifecycleController;
    public boolean fullscreen;

    SavedState() {
      superState = null;
    }

    SavedState(Parcelable superState) {
      this.superState = superState == emptyState ? null : superState;
    }

    /**
     * Reads in write order. First the base state, then a presence int and value for the close
     * controller, configuration controller, inner tag, container holder, container controller and
     * lifecycle controller. Then fullscreen, ad type, video settings, reload, dimensions, pending
     * flag and close button flag.
     */
    public SavedState(Parcel source) {
      Parcelable superState = source.readParcelable(BaseCoreContainer.class.getClassLoader());
      this.superState = superState == null ? emptyState : superState;

      // read close controller if necessary
      if (source.readInt() == 1) {
        closeController = (CloseController) source.readSerializable();
      }

      // read configuration controller if necessary
      if (source.readInt() == 1) {
        configurationController = (ConfigurationController) source.readSerializable();
      }

      // tags if necessary
      if (source.readInt() == 1) {
        innerTag = source.readString();
      }

      // read containerHolder if necessary
      if (source.readInt() == 1) {
        containerHolder = (ContainerHolder) source.readSerializable();
      }

      // read containerController if necessary
      if (source.readInt() == 1) {
        containerController = (ContainerController) source.readSerializable();
      }

      // read lifecycle controller if necessary
      if (source.readInt() == 1) {
        lifecycleController = (LifecycleController) source.readSerializable();
      }

      // read fullscreen flag
      fullscreen = source.readInt() == 1;

      // The ad type travels as its int value and is mapped back by AdType.fromValue.
      bannerType = AdType.fromValue(source.readInt());

      videoSettings = source.readParcelable(VideoSettings.class.getClassLoader());

      reloadPending = (source.readInt() == 1);

      adDimensions = (AdDimensions) source.readSerializable();

      pendingFlag = source.readInt() == 1;

      showCloseButton = source.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Each optional object is preceded by 1 or 0 so the reader knows whether a value follows.
      // The fields after them are always written.
      dest.writeParcelable(superState, flags);
      // write close controller if necessary
      dest.writeInt(closeController != null ? 1 : 0);
      if (closeController != null) {
        dest.writeSerializable(closeController);
      }

      // write configuration controller if necessary
      dest.writeInt(configurationController != null ? 1 : 0);
      if (configurationController != null) {
        dest.writeSerializable(configurationController);
      }

      // write tags if necessary
      dest.writeInt(innerTag != null ? 1 : 0);
      if (innerTag != null) {
        dest.writeString(innerTag);
      }

      // write storage if necessary
      dest.writeInt(containerHolder != null ? 1 : 0);
      if (containerHolder != null) {
        dest.writeSerializable(containerHolder);
      }

      // write controller if necessary
      dest.writeInt(containerController != null ? 1 : 0);
      if (containerController != null) {
        dest.writeSerializable(containerController);
      }

      // write lifecycle controller if necessary
      dest.writeInt(lifecycleController != null ? 1 : 0);
      if (lifecycleController != null) {
        dest.writeSerializable(lifecycleController);
      }

      // write fullscreen flag
      dest.writeInt(fullscreen ? 1 : 0);

      // getValue is called directly, so bannerType must be non-null when the state is written.
      dest.writeInt(bannerType.getValue());
      dest.writeParcelable(videoSettings, flags);

      // read back as the reload flag
      dest.writeInt(1);
      // Written without a presence int. readSerializable gives back null for a null value.
      dest.writeSerializable(adDimensions);

      dest.writeInt(pendingFlag ? 1 : 0);
      dest.writeInt(showCloseButton ? 1 : 0);
    }

    @Override
    public int describeContents() {
      // No file descriptors are written, so the contents flag is 0.
      return 0;
    }
  }

  /**
   * Has no effect; onAdResult sets bannerType from the result type.
   */
  @Deprecated
  public void setBannerType(AdType type) {}

  @Nullable
  protected SingleInnerContainer getSingleInnerContainer() {
    // Looks in this order: the cached resized container, then a view tagged resized_container in
    // the root view (cached for later calls), then the animator's shown container if it is a
    // single container. Otherwise it returns null.
    SingleInnerContainer resized;
    if (this.resizedContainer != null) {
      resized = this.resizedContainer;
    } else if (getRootView().findViewWithTag("resized_container") != null) {
      this.resizedContainer = (SingleInnerContainer) getRootView().findViewWithTag("resized_container");
      resized = this.resizedContainer;
    } else {
      if (bannerAnimator.getShown() != null && bannerAnimator.getShown() instanceof SingleInnerContainer) {
        resized = (SingleInnerContainer) bannerAnimator.getShown();
      } else {
        resized = null;
      }
    }
    return resized;
  }

  @Nullable
  protected BaseInnerContainer getBaseInnerContainer() {
    // Falls back to whatever the animator shows, so a non-single container such as a video is
    // returned when no single container exists. Returns null if nothing is shown.
    BaseInnerContainer partner = getSingleInnerContainer();
    if (partner == null) {
      partner = bannerAnimator.getShown();
    }
    return partner;
  }
}
