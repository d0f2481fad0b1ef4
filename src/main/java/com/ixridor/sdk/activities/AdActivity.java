/*
 * Hosts a full-screen ad by choosing an ActivityController from the intent's CONTROLLER_TYPE extra
 * and forwarding lifecycle, configuration and back-press events to it. The static start method
 * builds the intent through an InnerStateListener, which fills the extras and supplies the
 * controller type, then launches the activity in a new task. A static resumed flag, set in
 * onResume and cleared in onPause, is shared by every instance: start refuses to launch while it
 * is set, and isRunning reports it. The controller is created once in onCreate; when no type
 * matches, the activity finishes there and only onDestroy checks for a missing controller.
 */
package com.ixridor.sdk.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ixridor.sdk.activities.controllers.ActivityCallback;
import com.ixridor.sdk.activities.controllers.ActivityController;
import com.ixridor.sdk.activities.controllers.ControllerType;
import com.ixridor.sdk.activities.controllers.ExpandController;
import com.ixridor.sdk.activities.controllers.InnerStateListener;
import com.ixridor.sdk.activities.controllers.InterstitialController;
import com.ixridor.sdk.activities.controllers.VideoController;
import com.ixridor.sdk.network.logging.AdLog;

public class AdActivity extends Activity {

    /**
     * Static, so it is shared by all instances; it is true only between onResume and onPause.
     */
    private static boolean resumed = false;
    private ActivityController controller;

    /**
     * The same callback instance is handed to whichever controller onCreate builds.
     */
    private ActivityCallback callback = new AdActivityCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 14) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        Bundle extras = getIntent().getExtras();
        // An absent extra falls back to the UNKNOWN value; any type other than the three cases
        // below leaves controller null.
        ControllerType controllerType = ControllerType.fromValue(extras.getInt("CONTROLLER_TYPE", ControllerType.UNKNOWN.getValue()));

        switch (controllerType) {
            case EXPAND:
                // Expanded ads read their display hints from a nested bundle and go full screen
                // only when the status bar is not wanted.
                Bundle hints = (Bundle) extras.get("WEB_EXTRA");
                if (!hints.getBoolean("OUTPUT_STATUS_BAR_VISIBILITY")) {
                    // Window features must be requested before setContentView, which is why each
                    // case sets up the window before the content view is attached below.
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                controller = new ExpandController(this, extras, callback);
                break;
            case INTERSTITIAL:
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                controller = new InterstitialController(this, extras, callback);
                break;
            case VIDEO:
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                controller = new VideoController(this, extras, callback);
                break;
        }

        if (controller == null) {
            AdLog.error("Error showing new window, problems initializing activity controller.");
            finish();
            return;
        }

        // A bad content view is logged and the controller is asked to close with the message;
        // onCreate itself still returns normally.
        try {
            setContentView(controller.getContentView());
        } catch (IllegalArgumentException e) {
            AdLog.error(e.getMessage());

            controller.close("Error creating an AdActivity controller: " + e
                    .getMessage());
        }
    }

    public static boolean isRunning() {
        return resumed;
    }

    @Override
    protected void onResume() {
        resumed = true;
        controller.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        resumed = false;
        controller.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Launching is skipped while an ad activity is resumed, and also when fillIntent returns null.
     */
    public static void start(Context context, final InnerStateListener stateListener) {
        if (resumed) {
            AdLog.error("Ad already being displayed.");
            return;
        }

        Intent intent = new Intent(context, AdActivity.class);
        if ((intent = stateListener.fillIntent(intent)) == null) return;
        intent.putExtra("CONTROLLER_TYPE", stateListener.getControllerType().getValue());
        // A new task is needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Fails with ActivityNotFoundException when the activity is not declared in the
            // manifest; this is only logged.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AdLog.error("AdActivity must be declared in AndroidManifest.xml");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        controller.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The controller can be null here when onCreate finished early without one.
        if (controller != null) {
            controller.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; the controller is then closed with no
        // reason text.
        super.onBackPressed();
        controller.close(null);
    }
}
