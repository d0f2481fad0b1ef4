package org.elvarix.orariotreni.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.elvarix.orariotreni.app.db.DBHelper;
import org.elvarix.orm.UserStore;

/**
 * The application: owns the event bus and the state that every screen, service and provider uses.
 */
public class App extends BaseApp {

    private static final Bus bus = new MainThreadBus();
    private static Context context;

    /**
     * Events may be posted from any thread; subscribers always receive them on the main thread.
     */
    public static Bus getBus() {
        return bus;
    }

    /**
     * The application context once initialize has run, else null (plain JVM code without Android).
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Sets up the app state once per application. A content provider calls it before onCreate, so
     * it may run more than once: later calls for the same application do nothing.
     */
    public static synchronized void initialize(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (app == context) {
            return;
        }
        context = app;
        UserStore.initialize(app);
        // Opening the legacy database moves what an older version stored there into the stores.
        DBHelper.getInstance(app);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize(this);
    }

    private static class MainThreadBus extends Bus {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        MainThreadBus() {
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
