/*
 * Tracking call whose outcome goes to optional listeners. execute posts the work to the main
 * looper, where the result of AdServer.track picks the callback. A true result calls the success
 * listener. Any other result calls the error listener with a message naming the URL. A listener
 * that is missing when the task runs means that outcome is ignored.
 */
package com.ixridor.sdk.requests;

import android.os.Handler;
import android.os.Looper;

import com.ixridor.sdk.network.AdServer;
import com.ixridor.sdk.network.http.HttpMethod;

/**
 * A tracking request to the ad server, answered on the main thread.
 */
public class ImpressionRequest {

    /**
     * The server counted the request.
     */
    public interface SuccessListener {
        void onSuccess();
    }

    /**
     * The server did not count the request.
     */
    public interface ErrorListener {
        void onError(String message);
    }

    private final HttpMethod method;
    private final String url;
    private SuccessListener successListener;
    private ErrorListener errorListener;

    public ImpressionRequest(HttpMethod method, String url) {
        this.method = method;
        this.url = url;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Returns at once, and tracking and the callback happen later on the main thread. Each call
     * posts a new task, so calling execute twice tracks the URL twice.
     */
    public void execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AdServer.track(method, url)) {
                    if (successListener != null) {
                        successListener.onSuccess();
                    }
                } else if (errorListener != null) {
                    errorListener.onError("Not counted: " + url);
                }
            }
        });
    }
}
