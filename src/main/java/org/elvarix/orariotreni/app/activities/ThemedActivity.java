package org.elvarix.orariotreni.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.common.ThemeOptions;
import org.elvarix.treni_lite.R;

/**
 * Base of the app's screens: applies the theme chosen in the settings, shows the Up arrow where
 * asked and makes a layout's own Toolbar (id toolbar) the action bar.
 */
public class ThemedActivity extends AppCompatActivity {

    private int theme;
    private boolean showUp;
    private boolean contentSet;
    private boolean ownToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, false);
    }

    /**
     * Takes the place of super.onCreate: sets the user's theme before the window is built (a rebuilt
     * screen with its own Toolbar at once without the window action bar, as restored fragments may
     * build the window first) and, when showUp is true, shows the Up arrow, which closes the screen.
     */
    protected void onCreate(Bundle savedInstanceState, boolean showUp) {
        this.showUp = showUp;
        theme = AppPreferences.getInstance(this).getTheme();
        setTheme(ThemeOptions.resolveStyle(theme, savedInstanceState != null && savedInstanceState.getBoolean("ownToolbar")));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("ownToolbar", ownToolbar);
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = getLayoutInflater().inflate(layoutResID, new FrameLayout(this), false);
        setContentView(view, view.getLayoutParams());
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A first layout that holds a Toolbar gets the theme's variant without a window action bar and
     * its Toolbar becomes the action bar; other layouts keep the theme's action bar.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (!contentSet) {
            contentSet = true;
            ownToolbar = toolbar != null;
            if (ownToolbar) {
                setTheme(ThemeOptions.resolveStyle(theme, true));
            }
        }
        super.setContentView(view, params);
        if (ownToolbar && toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar bar = getSupportActionBar();
        if (showUp && bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /** Up closes the screen; it is shown only where onCreate asked for it. */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Sets the title of the activity and of its action bar (a title set on the bar itself would
     * hide later activity titles); nothing without an activity.
     */
    public static void setActivityTitle(Activity activity, CharSequence title) {
        if (activity == null) {
            return;
        }
        activity.setTitle(title);
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.setTitle(title);
            }
        }
    }

    /** As setActivityTitle with the title's string resource. */
    public static void setActivityTitle(Activity activity, int titleRes) {
        if (activity != null) {
            setActivityTitle(activity, activity.getString(titleRes));
        }
    }
}
