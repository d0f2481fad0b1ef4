/*
 * Checks what ThemedActivity does for its subclasses: it applies the theme at the stored "theme"
 * preference position, shows Up when asked, adopts a layout's toolbar as the action bar, and sets
 * titles. Two small subclasses model screens without and with their own toolbar. UserGuide is the
 * real screen used for the themed case with Up and for its help page template, which gets page
 * content in the app's language.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.common.ThemeOptions;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemedActivityTest {

    /** A screen without a toolbar that asks for no Up. */
    public static class PlainActivity extends ThemedActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The one-argument super.onCreate, which the test shows asks for no Up.
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
        }
    }

    /** A screen whose layout brings its own Toolbar, as MainActivity's does. */
    public static class ToolbarActivity extends ThemedActivity {
        Toolbar toolbar;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The second argument asks for Up; the layout then supplies a Toolbar with
            // R.id.toolbar, which the test expects to become the action bar.
            super.onCreate(savedInstanceState, true);
            FrameLayout root = new FrameLayout(this);
            toolbar = new Toolbar(this);
            toolbar.setId(R.id.toolbar);
            root.addView(toolbar);
            setContentView(root);
        }
    }

    /**
     * Resolves colorPrimary through the activity's theme, following references, so the result is
     * the colour the applied theme sets.
     */
    private static int primaryColor(android.app.Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void themedCreateAppliesChosenThemeAndUpWhereAsked() {
        // Theme position 2 gives the red theme, as the next assertions show.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putInt("theme", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserGuide.class).putExtra("path", "alarms");
        UserGuide guide = Robolectric.buildActivity(UserGuide.class, intent).setup().get();
        int red = guide.getResources().getColor(R.color.theme_red);
        // The theme's colorPrimary and the ThemeOptions lookup must both equal the red colour
        // resource.
        assertEquals(red, primaryColor(guide));
        assertEquals(red, ThemeOptions.getPrimaryColor(guide));
        ActionBar bar = guide.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up finishes the activity.
        guide.onSupportNavigateUp();
        assertTrue(guide.isFinishing());

        // plain onCreate: the theme too, but no Up; a stored position past the list gives the first theme
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putInt("theme", 99);
        // Position 99 is past the list, so the default primary colour applies.
        PlainActivity plain = Robolectric.buildActivity(PlainActivity.class).setup().get();
        assertEquals(plain.getResources().getColor(R.color.primary), primaryColor(plain));
        assertFalse((plain.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void toolbarBecomesActionBarAndTitleMethodSetsTitle() {
        ToolbarActivity activity = Robolectric.buildActivity(ToolbarActivity.class).setup().get();
        TypedValue value = new TypedValue();
        // windowActionBar resolves to 0: the theme gives the window no bar of its own, so the
        // toolbar can act as one.
        activity.getTheme().resolveAttribute(R.attr.windowActionBar, value, true);
        assertEquals(0, value.data);
        activity.getSupportActionBar().setTitle("x");
        // A title set through the support action bar lands on the toolbar, which shows the toolbar
        // was installed as the action bar.
        assertEquals("x", activity.toolbar.getTitle());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Both overloads, the resource id and the plain text, set the toolbar's title.
        ThemedActivity.setActivityTitle(activity, R.string.theme_green);
        assertEquals(activity.getString(R.string.theme_green), activity.toolbar.getTitle());
        ThemedActivity.setActivityTitle(activity, "Cento Stazioni");
        assertEquals("Cento Stazioni", activity.toolbar.getTitle());
        // a fragment without its activity: nothing to set, no failure
        ThemedActivity.setActivityTitle(null, R.string.theme_green);
    }

    @Test
    public void userGuideLoadsTemplateWithPageInAppLanguage() {
        // The "path" extra names the guide page to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserGuide.class).putExtra("path", "train_search");
        UserGuide guide = Robolectric.buildActivity(UserGuide.class, intent).setup().get();
        String html = shadowOf((WebView) guide.findViewById(R.id.webView)).getLastLoadData().data;
        assertTrue(html.contains("<body>\n<h1>Train search</h1>"));
        // The template's placeholder is replaced by the page's HTML.
        assertFalse(html.contains("{{content}}"));

        // With the Italian qualifier, a new UserGuide loads the Italian page.
        RuntimeEnvironment.setQualifiers("it");
        guide = Robolectric.buildActivity(UserGuide.class, intent).setup().get();
        html = shadowOf((WebView) guide.findViewById(R.id.webView)).getLastLoadData().data;
        assertTrue(html.contains("<h1>Ricerca treno</h1>"));
    }
}
