package org.elvarix.orariotreni.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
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
import org.robolectric.shadows.ShadowEnvironment;

/** Screen tests: the local server answers, the app starts free, screens open from the drawer. */
public abstract class ScreenTest {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected final LocalServer server = new LocalServer();
    protected AppPreferences prefs;
    protected MainActivity main;

    @Before
    public void startServer() throws Exception {
        server.start();
        // storage is mounted, as on a device (Robolectric reports it removed): osmdroid keeps its tiles only then
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
        for (int id : ids) {
            tapDrawerItem(id);
        }
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps main's drawer item with that id; gives the screen shown then, or null when the drawer has no such item. */
    protected Fragment tapDrawerItem(int id) {
        ListView drawer = main.findViewById(R.id.drawerList);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (row.getTag() instanceof DrawerItem && ((DrawerItem) row.getTag()).id == id) {
                main.onItemClick(drawer, row, i, 0);
                idle();
                return main.getSupportFragmentManager().findFragmentById(R.id.container);
            }
        }
        return null;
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

    /** Taps the view that opens a popup menu, then the popup's item at that position; gives the item's title. */
    public static String choose(View opener, int position) {
        opener.performClick();
        idle();
        ListView items = find(shadowOf((Application) RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView(), ListView.class);
        String title = ((MenuItem) items.getAdapter().getItem(position)).getTitle().toString();
        items.performItemClick(null, position, position);
        idle();
        return title;
    }

    /** The text of the dialog's message. */
    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Types into the dialog's field (if given) and presses OK. */
    public static void ok(Dialog dialog, String text) {
        if (text != null) {
            find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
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
