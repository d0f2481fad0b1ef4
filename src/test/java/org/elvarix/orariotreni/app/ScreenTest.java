package org.elvarix.orariotreni.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import java.util.function.BooleanSupplier;

import app.common.util.helpers.Analytics;
import org.elvarix.orariotreni.app.activities.MainActivity;
import org.elvarix.orariotreni.app.adapters.DrawerItem;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.server.LocalServer;
import org.elvarix.treni_lite.R;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Screen tests: the local server answers, the app starts free, screens open from the drawer. */
public abstract class ScreenTest {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected final LocalServer server = new LocalServer();
    protected AppPreferences prefs;
    protected MainActivity main;

    @Before
    public void startServer() throws Exception {
        server.start();
        prefs = AppPreferences.getInstance(context);
        prefs.setServerAddress(server.address());
        Analytics.refreshProState(context);
    }

    @After
    public void stopServer() {
        server.stop();
        Analytics.saveLicense(context, null);
        Analytics.refreshProState(context);
    }

    /** A paid licence, as the app keeps it. */
    protected void pro() {
        Analytics.saveLicense(context, "account");
        Analytics.refreshProState(context);
    }

    /** Starts the app and taps the drawer items in turn (a group opens, an entry shows its screen). */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T openFromDrawer(int... ids) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView drawer = main.findViewById(R.id.drawerList);
        for (int id : ids) {
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                View row = drawer.getAdapter().getView(i, null, drawer);
                if (row.getTag() instanceof DrawerItem && ((DrawerItem) row.getTag()).id == id) {
                    main.onItemClick(drawer, row, i, 0);
                    idle();
                    break;
                }
            }
        }
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A finger's tap at (x, y) of the view. */
    public static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (bounded) for background work such as a loader. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The first view of that class under root (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
