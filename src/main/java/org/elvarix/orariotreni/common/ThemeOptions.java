package org.elvarix.orariotreni.common;

import android.content.Context;
import android.content.res.TypedArray;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.treni_lite.R;

/**
 * The themes the user can pick in the settings. The "theme" preference holds a position in
 * getOptions; each position has a style with an action bar and one without, for layouts that
 * bring their own Toolbar.
 */
public final class ThemeOptions {

    private static final int[] NAMES = {
            R.string.theme_blue, R.string.theme_green, R.string.theme_red, R.string.theme_dark };
    private static final int[] STYLES = {
            R.style.Theme_Treni_Blue, R.style.Theme_Treni_Green, R.style.Theme_Treni_Red, R.style.Theme_Treni_Dark };
    private static final int[] STYLES_NO_ACTION_BAR = {
            R.style.Theme_Treni_Blue_NoActionBar, R.style.Theme_Treni_Green_NoActionBar,
            R.style.Theme_Treni_Red_NoActionBar, R.style.Theme_Treni_Dark_NoActionBar };

    private ThemeOptions() {
    }

    /** The names of the themes, in preference order. */
    public static String[] getOptions(Context ctx) {
        String[] options = new String[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            options[i] = ctx.getString(NAMES[i]);
        }
        return options;
    }

    /**
     * The style of a theme position; a position outside the list gives the first theme. With
     * noActionBar the variant whose window has no action bar.
     */
    public static int resolveStyle(int theme, boolean noActionBar) {
        if (theme < 0 || theme >= STYLES.length) {
            theme = 0;
        }
        return noActionBar ? STYLES_NO_ACTION_BAR[theme] : STYLES[theme];
    }

    /** The main colour (attribute theme_color) of the theme the user chose. */
    public static int getPrimaryColor(Context ctx) {
        int style = resolveStyle(AppPreferences.getInstance(ctx).getTheme(), false);
        TypedArray attributes = ctx.obtainStyledAttributes(style, new int[] { R.attr.theme_color });
        int color = attributes.getColor(0, 0);
        attributes.recycle();
        return color;
    }
}
