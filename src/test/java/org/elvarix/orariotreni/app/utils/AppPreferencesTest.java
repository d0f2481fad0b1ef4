/*
 * Tests how AppPreferences stores and reads typed values and their defaults. Provider sets and the
 * solutions type are stored by enum name. getProviders returns a copy, and a name that no longer
 * matches falls back to FASTEST. Flags, help markers and preference objects return their defaults
 * until a value is stored under their key. A fresh getInstance reads the same stored values, and a
 * randomly drawn test group is kept once drawn.
 */
package org.elvarix.orariotreni.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.util.EnumSet;
import org.elvarix.orariotreni.model.Timetable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void providersAndSolutionTypeAreStoredByName() {
        AppPreferences prefs = AppPreferences.getInstance(context);
        EnumSet<Timetable.Provider> providers = prefs.getProviders();
        // By default one provider is left out while others are on.
        assertFalse(providers.contains(Timetable.Provider.BLABLACAR));
        assertTrue(providers.contains(Timetable.Provider.TRENITALIA));
        // the caller gets a copy: changing it changes nothing until it is stored back
        providers.clear();
        assertTrue(prefs.getProviders().contains(Timetable.Provider.ITALO));
        prefs.setProviders(EnumSet.of(Timetable.Provider.ITALO, Timetable.Provider.FSE));
        // A fresh getInstance reads back exactly the set that was stored.
        assertEquals(EnumSet.of(Timetable.Provider.ITALO, Timetable.Provider.FSE), AppPreferences.getInstance(context).getProviders());
        prefs.setProviders(EnumSet.noneOf(Timetable.Provider.class));
        // An empty set stays empty; it does not revert to the default set.
        assertTrue(prefs.getProviders().isEmpty());

        assertEquals(Timetable.SolutionsType.FASTEST, prefs.getSolutionsType());
        prefs.putString("solutions_type", Timetable.SolutionsType.LOCAL.name());
        assertEquals(Timetable.SolutionsType.LOCAL, prefs.getSolutionsType());
        prefs.putString("solutions_type", "GONE");
        // An unknown stored name falls back to FASTEST instead of failing.
        assertEquals(Timetable.SolutionsType.FASTEST, prefs.getSolutionsType());
    }

    @Test
    public void flagsAndPreferenceObjectsKeepTheirDefaultsUntilSet() {
        AppPreferences prefs = AppPreferences.getInstance(context);
        assertTrue(prefs.getBoolean("delays"));
        // The help marker reads the boolean under the same key and defaults to true, so storing
        // false hides the help.
        assertTrue(prefs.shouldShowHelp("purchase_italo"));
        prefs.putBoolean("purchase_italo", false);
        assertFalse(prefs.shouldShowHelp("purchase_italo"));

        // the OSM map button and the Google map read one stored value
        assertTrue(prefs.mapTrackVisible.get());
        prefs.putBoolean("map_track_visible", false);
        assertFalse(AppPreferences.getInstance(context).mapTrackVisible.get());

        // the test group is drawn once and then kept
        boolean variant = prefs.ticketsTestVariant.get();
        for (int i = 0; i < 20; i++) {
            assertEquals(variant, AppPreferences.getInstance(context).ticketsTestVariant.get());
        }
        assertEquals("none", prefs.blablacarState.get());
        assertTrue(prefs.isMaps());
        assertFalse(prefs.isMapHidden());
        assertEquals("", prefs.getEncryptionKey());
        assertNull(prefs.getServerAddress());
        assertFalse(prefs.isTwoPane());
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void wideScreensAreTwoPane() {
        assertTrue(AppPreferences.getInstance(context).isTwoPane());
    }
}
