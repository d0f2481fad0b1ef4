/*
 * Plays a video creative inside the container and reports progress to an inner listener.
 * prepareMedia loads a MediaSource and hands its file to the MediaPlayerFactory. preparePlayer
 * then creates a player from that factory, wires the playback and state handlers and resets the
 * controls and trackers; play starts it, and replay and reset repeat both steps. A StateController
 * fed the shared VideoSettings moves through states such as NO_VIDEO, PREPARING, PAUSED and
 * PLAYING. setFullscreenController must be called before onClose runs, or before updateLayoutSize
 * runs with a player present.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;

import adform.sdk.res.values.AdformDefaults;

import com.ixridor.sdk.controllers.ClickListener;
import com.ixridor.sdk.controllers.ClickTracker;
import com.ixridor.sdk.controllers.CloseButtonController;
import com.ixridor.sdk.controllers.ContainerListener;
import com.ixridor.sdk.controllers.ContainerPlaybackListener;
import com.ixridor.sdk.controllers.Controls;
import com.ixridor.sdk.controllers.DisplayListener;
import com.ixridor.sdk.controllers.EventTracker;
import com.ixridor.sdk.controllers.FullscreenController;
import com.ixridor.sdk.controllers.InnerContainerListener;
import com.ixridor.sdk.controllers.LayoutController;
import com.ixridor.sdk.controllers.MediaPlayerController;
import com.ixridor.sdk.controllers.MediaPlayerFactory;
import com.ixridor.sdk.controllers.MediaSource;
import com.ixridor.sdk.controllers.PlaybackListener;
import com.ixridor.sdk.controllers.PlayerStateListener;
import com.ixridor.sdk.controllers.SettingsListener;
import com.ixridor.sdk.controllers.StateController;
import com.ixridor.sdk.controllers.TrackingEvent;
import com.ixridor.sdk.controllers.TrackingListener;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.controllers.VideoState;
import com.ixridor.sdk.entities.VideoAction;
import com.ixridor.sdk.entities.video.VideoData;
import com.ixridor.sdk.network.entities.ControlsMode;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.entities.PlayerType;
import com.ixridor.sdk.network.logging.AdLog;
import com.ixridor.sdk.utils.ViewUtils;

public class VideoInnerContainer extends BaseInnerContainer implements InnerContainerListener, ContainerPlaybackListener, ContainerListener {
    final CloseButtonController closeButton;
    final Controls controls;
    final ClickTracker clickTracker;
    final EventTracker eventTracker;
    /**
     * Set only through setFullscreenController and dereferenced without a null check in
     * updateLayoutSize and onClose.
     */
    FullscreenController fullscreenController;
    MediaSource mediaSource;
    MediaPlayerController mediaPlayerController;
    final MediaPlayerFactory mediaPlayerFactory;
    InnerListener innerListener;
    final LayoutController layoutController;
    private ParamListener paramListener;
    float playTime = 0.0F;
    private PlayTimeListener playTimeListener;
    /**
     * These handlers are created with the container and each holds a reference to this container.
     */
    private PlaybackListener playbackListener = new VideoPlaybackHandler(this);
    boolean started = false;
    private SettingsListener settingsListener = new VideoSettingsHandler(this);
    private ClickListener clickListener = new VideoClickHandler(this);
    private TrackingListener trackingListener = new VideoTrackingHandler(this);
    private DisplayListener displayListener = new VideoDisplayHandler(this);
    private PlayerStateListener playerStateListener = new VideoPlayerStateHandler(this);
    /**
     * AD_PLAYER is the only type that gets event and click trackers.
     */
    final PlayerType playerType;
    private StateController stateController;
    private VideoSettings videoSettings;

    public VideoInnerContainer(Context context, InnerListener innerListener, ParamListener paramListener, ControlsMode controlsMode, PlayerType playerType, boolean option) {
        super(context);
        this.paramListener = paramListener;
        this.innerListener = innerListener;
        // Opaque black, shown behind the letterboxed video.
        setBackgroundColor(Color.BLACK);
        this.playerType = playerType;
        // DEFAULT controls mode reads defaultControlsSize, and every other mode reads
        // controlsSize.
        this.layoutController = new LayoutController(this, getContext().getResources().getDimension(controlsMode == ControlsMode.DEFAULT ? AdformDefaults.defaultControlsSize : AdformDefaults.controlsSize), playerType);
        this.layoutController.setListener(this);
        this.videoSettings = new VideoSettings();
        this.mediaPlayerFactory = new MediaPlayerFactory();
        // For any other player type both trackers stay null, and later code checks for that.
        if (playerType == PlayerType.AD_PLAYER) {
            this.eventTracker = new EventTracker(this.trackingListener);
            this.clickTracker = new ClickTracker(this.clickListener);
        } else {
            this.eventTracker = null;
            this.clickTracker = null;
        }
        this.controls = new Controls(getContext(), this, this.displayListener, controlsMode, playerType);
        // The controls start hidden.
        this.controls.setVisible(false);
        setOnTouchListener(new VideoTouchHandler(this));
        this.stateController = new StateController(this.settingsListener);
        // Starts in NO_VIDEO until prepareMedia moves it to PREPARING.
        this.stateController.setState(this.videoSettings, VideoState.NO_VIDEO);
        this.stateController.setEnabled(true);
        this.closeButton = new CloseButtonController(this);
        // The close button is added and visible from the start, using the params from
        // CloseButtonController.createLayoutParams.
        addView(this.closeButton.getView(), CloseButtonController.createLayoutParams());
        this.closeButton.setVisible(true);
    }

    @Override
    protected final void init() {
    }

    // Fits the video into the available size, keeping its aspect ratio.
    final void updateLayoutSize() {
        Dimen bounds;
        // Does nothing until settings, a param listener and a player all exist.
        if (this.videoSettings != null && this.paramListener != null && this.mediaPlayerController != null) {
            // In full screen the bounds are the listener's max size; otherwise they are the banner
            // size from the settings.
            if (this.fullscreenController.isFullscreen()) {
                bounds = this.paramListener.getMaxSize();
            } else {
                bounds = this.videoSettings.getBannerSize();
            }
            Dimen videoSize = new Dimen(this.mediaPlayerController.getVideoWidth(), this.mediaPlayerController.getVideoHeight());
            if (bounds != null) {
                // Example: a 1920 by 1080 video (ratio 1.78) in 1000 by 1000 bounds (1.0) is the
                // wider one, so it becomes 1000 by 562. A 640 by 480 video (1.33) in 1920 by 1080
                // bounds (1.78) is fitted to the height as 1440 by 1080.
                float aspectRatio = ((float) videoSize.width) / ((float) videoSize.height);
                if (aspectRatio > ((float) bounds.width) / ((float) bounds.height)) {
                    videoSize = new Dimen(bounds.width, (int) (((float) bounds.width) / aspectRatio));
                } else {
                    videoSize = new Dimen((int) (((float) bounds.height) * aspectRatio), bounds.height);
                }
            } else {
                // With no bounds the layout controller keeps its previous video size.
                videoSize = null;
            }
            if (videoSize != null) {
                this.layoutController.setVideoSize(videoSize.width, videoSize.height);
            }
        }
    }

    public void setVideoSettings(VideoSettings videoSettings) {
        this.videoSettings = videoSettings;
        // The video is re-fitted at once, so a new banner size takes effect.
        updateLayoutSize();
    }

    public void setPlayTimeListener(PlayTimeListener playTimeListener) {
        this.playTimeListener = playTimeListener;
    }

    public final void preparePlayer() {
        if (this.mediaPlayerController != null) {
            // The previous player is released before a new one is created, so only one player is
            // live at a time.
            this.mediaPlayerController.release();
        }
        this.mediaPlayerController = this.mediaPlayerFactory.create();
        if (this.mediaPlayerController != null) {
            this.mediaPlayerController.setPlaybackListener(this.playbackListener);
            this.mediaPlayerController.setStateListener(this.playerStateListener);
            // The duration is read from the new player's media.
            this.stateController.setDuration(this.mediaPlayerController.getMedia().getDuration());
            // A prepared player starts PAUSED, and play moves it to PLAYING.
            this.stateController.setState(this.videoSettings, VideoState.PAUSED);
            if (this.videoSettings.isMuteOnInit()) {
                this.mediaPlayerController.mute();
            }
            this.controls.reset();
            // The trackers exist only for AD_PLAYER, so this block is skipped for other types.
            if (!(this.eventTracker == null || this.clickTracker == null)) {
                this.eventTracker.reset();
                this.clickTracker.reset();
                // Click targets are set only when the source, its creative and the player's media
                // are all present: the creative's click URL and the media URL.
                if (!(this.mediaSource == null || this.mediaSource.getCreative() == null || this.mediaPlayerController == null || this.mediaPlayerController.getMedia() == null)) {
                    this.clickTracker.setTargets(this.mediaSource.getCreative().getClickUrl(), this.mediaPlayerController.getMedia().getUrl());
                }
            }
            updateLayoutSize();
            return;
        }
        // A factory that returns no player is treated as finished playback: the state becomes
        // PLAYBACK_COMPLETE and the listener is told whether the settings ask to close on
        // complete.
        this.stateController.setState(this.videoSettings, VideoState.PLAYBACK_COMPLETE);
        if (this.innerListener != null) {
            this.innerListener.onPlaybackComplete(this.videoSettings.isCloseOnComplete());
        }
    }

    public final void play() {
        AdLog.log("play()" + this.playerType.toString());
        // Without a player, play does nothing and the state is left unchanged.
        if (this.mediaPlayerController != null) {
            this.stateController.setState(this.videoSettings, VideoState.PLAYING);
            this.mediaPlayerController.play();
        }
    }

    @Nullable
    public MediaPlayerController getMediaPlayerController() {
        return this.mediaPlayerController;
    }

    @Override
    public final void onVideoAction(VideoAction action) {
        AdLog.log(true, action.toString() + " " + this.playerType.toString());
        if (this.mediaPlayerController != null) {
            this.mediaPlayerController.handleAction(action);
        }
        // The layout is re-fitted after every action, even when no player handled it.
        updateLayoutSize();
    }

    @Override
    public final void resume() {
        super.resume();
        // The layout controller is attached before the video is resized, and pause detaches it
        // again.
        this.layoutController.attach();
        updateLayoutSize();
    }

    @Override
    public final void pause() {
        super.pause();
        this.layoutController.detach();
    }

    @Override
    public final void destroy() {
        super.destroy();
    }

    public final void prepareMedia(VideoSettings videoSettings, VideoData videoData) {
        // With no inner listener or null settings the call returns without changing anything.
        if (this.innerListener != null && videoSettings != null) {
            this.videoSettings = videoSettings;
            this.stateController.setState(videoSettings, VideoState.PREPARING);
            // The media is chosen with the device screen size passed to MediaSource.
            this.mediaSource = new MediaSource(getContext(), ViewUtils.getScreenSize(getContext()), videoData);
            this.mediaSource.load();
            // On an invalid source the factory is left untouched and only onError is reported.
            if (!this.mediaSource.isValid()) {
                this.innerListener.onError("Failed to find a valid media object to load!");
            } else {
                this.mediaPlayerFactory.setMediaFile(this.mediaSource.getMediaFile());
                this.mediaPlayerFactory.prepare();
                // No player is created here; preparePlayer must follow to create one from the
                // prepared factory.
                this.innerListener.onPrepared(this);
            }
        }
    }

    @Override
    public final void updateVisibility(int... values) {
        // The values are ignored; only the request is forwarded.
        if (this.innerListener != null) {
            this.innerListener.onUpdateRequested(this);
        }
    }

    @Override
    public final void replay() {
        super.replay();
        // replay runs the same steps as reset after calling super.replay.
        this.layoutController.reset();
        preparePlayer();
        play();
    }

    @Override
    public final void release() {
        // Only the layout controller is released here.
        this.layoutController.release();
    }

    public final void reset() {
        this.layoutController.reset();
        preparePlayer();
        play();
    }

    public void setFullscreenController(FullscreenController fullscreenController) {
        this.fullscreenController = fullscreenController;
    }

    public void setParamListener(ParamListener paramListener) {
        this.paramListener = paramListener;
    }

    public void setInnerListener(InnerListener innerListener) {
        this.innerListener = innerListener;
    }

    @Override
    public final void onClose() {
        // Both close events are tracked before full screen is exited and the listener is notified.
        if (this.eventTracker != null) {
            this.eventTracker.track(TrackingEvent.CLOSE);
            this.eventTracker.track(TrackingEvent.CLOSELINEAR);
        }
        if (this.fullscreenController.isFullscreen()) {
            this.fullscreenController.exitFullscreen();
        }
        if (this.innerListener != null) {
            this.innerListener.onClose();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The super state is wrapped in a SavedState, whose string is written only when it is
        // non-null.
        return new SavedState(super.onSaveInstanceState());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Any other Parcelable is passed to super unchanged.
        if (!(parcelable instanceof SavedState)) {
            super.onRestoreInstanceState(parcelable);
            return;
        }
        super.onRestoreInstanceState(((SavedState) parcelable).getSuperState());
    }

    /**
     * Parcel layout: the base state, then an int flag that is 1 when a string follows and 0 when
     * not. The reading constructor must read these in the same order.
     */
    static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new VideoSavedStateCreator();
        private String value;

        public SavedState(Parcel parcel) {
            super(parcel);
            // Mirrors writeToParcel, reading the string only when the flag is 1.
            if (parcel.readInt() == 1) {
                this.value = parcel.readString();
            }
        }

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            parcel.writeInt(this.value != null ? 1 : 0);
            if (this.value != null) {
                parcel.writeString(this.value);
            }
        }
    }
}
