package com.ixridor.sdk.controllers;

import android.content.Context;

import com.ixridor.sdk.loader.AdRequestParams;
import com.ixridor.sdk.network.connection.ConnectionManager;
import com.ixridor.sdk.network.mraid.properties.MraidDeviceIdProperty;

import java.io.Serializable;

/**
 * Loads the ads of one view: asks the inner callback for the request, sends it and hands the
 * answer to the banner callback. A load asked for while paused is sent on resume, and an answer
 * that comes in while paused is dropped and asked again on resume.
 */
public class ContainerController implements Serializable {
    private transient Context context;
    private transient InnerCallback innerCallback;
    private transient BannerCallback bannerCallback;
    private transient int requestId;
    private boolean debugMode;
    private String adTag;
    private boolean loading;
    private boolean paused;
    private boolean destroyed;

    public ContainerController(Context context, InnerCallback innerCallback, BannerCallback bannerCallback) {
        this.context = context;
        this.innerCallback = innerCallback;
        this.bannerCallback = bannerCallback;
    }

    public void startLoading() {
        if (!destroyed) {
            loading = true;
            if (!paused) {
                send();
            }
        }
    }

    private void send() {
        AdRequestParams params = innerCallback.getRequestParams();
        params.debugMode |= debugMode;
        if (adTag != null) {
            params.adTag = adTag;
        }
        params.deviceIds = MraidDeviceIdProperty.fromContext(context).toQueryString();
        final int id = ++requestId;
        ConnectionManager.getInstance(context).send(params, new BannerCallback() {
            @Override
            public void onResult(Object result) {
                if (id == requestId && loading && !paused && !destroyed) {
                    loading = false;
                    bannerCallback.onResult(result);
                }
            }
        });
    }

    public void reload() {
        startLoading();
    }

    public void resume() {
        paused = false;
        if (loading && !destroyed) {
            send();
        }
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        destroyed = true;
        innerCallback = null;
        bannerCallback = null;
    }

    /**
     * Binds a controller read back from saved state to the view's context.
     */
    public void restore(Context context) {
        this.context = context;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public void setInnerCallback(InnerCallback innerCallback) {
        this.innerCallback = innerCallback;
    }

    public void setBannerCallback(BannerCallback bannerCallback) {
        this.bannerCallback = bannerCallback;
    }
}
