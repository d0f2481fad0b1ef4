/*
 * Tests the content provider's URIs as another app would query them through a ContentResolver.
 * Each path returns its own cursor: "check" gives the lite or pro version, "theme" and
 * "theme_color" follow the stored preference, "trains" lists starred trains with their first and
 * last stops, and "nearest" uses the last known network location. An unknown path gives a null
 * cursor.
 */
package org.elvarix.orariotreni.app.pro.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.elvarix.orariotreni.app.db.StarredTrain;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.Stop;
import org.elvarix.treni_lite.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.util.helpers.Analytics;

/** The provider's URIs as another app reads them, under the authority of the manifest. */
@RunWith(RobolectricTestRunner.class)
public class ProContentProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // registered under the authority the manifest declares for the class
        Robolectric.buildContentProvider(ProContentProvider.class).create();
        resolver = app.getContentResolver();
    }

    /**
     * Builds a URI under the provider's authority. Projection, selection and sort order are all
     * null, so the provider picks its own columns and order.
     */
    private Cursor query(String path) {
        return resolver.query(Uri.parse("content://org.elvarix.orariotreni.provider/" + path), null, null, null, null);
    }

    /**
     * Asserts there is exactly one row, reads the named column and closes the cursor;
     * getColumnIndexOrThrow fails the test if the column is absent.
     */
    private static String single(Cursor cursor, String column) {
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        cursor.close();
        return value;
    }

    @Test
    public void versionAndThemeFollowLicenceAndPreferences() {
        // With no licence saved, the refreshed state reports "lite".
        Analytics.refreshProState(app);
        assertEquals("lite", single(query("check"), "version"));
        Analytics.saveLicense(app, "account");
        Analytics.refreshProState(app);
        assertEquals("pro", single(query("check"), "version"));
        // Clears the licence and refreshes again, so the rest of this test runs in the lite state.
        Analytics.saveLicense(app, null);
        Analytics.refreshProState(app);

        AppPreferences.getInstance(app).putInt("theme", 1);
        // The theme index is returned as its decimal string.
        assertEquals("1", single(query("theme"), "theme"));
        // With theme 1 stored, the colour is the integer of the green theme colour resource,
        // written as a decimal string, which can be negative for opaque colours.
        assertEquals(String.valueOf(app.getColor(R.color.theme_green)), single(query("theme_color"), "theme_color"));
        // A path the provider does not serve yields a null cursor, not an empty one.
        assertNull(query("stations"));
    }

    @Test
    public void trainsAreTheStarredOnesWithTheirEnds() {
        StarredTrain starred = new StarredTrain("9901", "FR", "TI");
        starred.starred = true;
        starred.title = "Work";
        List<Stop> stops = new ArrayList<>();
        stops.add(stop("Milano Centrale", "08:00", null));
        stops.add(stop("Bologna Centrale", "09:02", "09:00"));
        stops.add(stop("Roma Termini", null, "11:10"));
        starred.stops = stops;
        StarredTrain.save(starred);
        // Saved without being starred, so this train must not appear: three trains are saved and
        // the cursor has two rows.
        StarredTrain.save(new StarredTrain("2010", "R", "TI"));
        StarredTrain bare = new StarredTrain("3020", "RV", "TN");
        bare.starred = true;
        bare.title = "Bare";
        StarredTrain.save(bare);

        Cursor cursor = query("trains");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        // The train without stops comes first; column 0 holds the train number and its departure
        // column is null.
        assertEquals("3020", cursor.getString(0));
        assertNull(cursor.getString(cursor.getColumnIndexOrThrow("departure")));
        cursor.moveToNext();
        // Reads all eight columns in order: number, the two codes, title, departure of the first
        // stop, arrival of the last stop, first station and last station. The middle stop never
        // appears.
        String[] row = new String[8];
        for (int i = 0; i < row.length; i++) {
            row[i] = cursor.getString(i);
        }
        cursor.close();
        assertEquals("9901|FR|TI|Work|08:00|11:10|Milano Centrale|Roma Termini", String.join("|", row));
    }

    @Test
    public void nearestIsTheShippedStationClosestToTheFix() {
        // The nearest query needs location permission and a last known fix, so both are set on the
        // shadows first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(44.5060);
        fix.setLongitude(11.3432);
        fix.setTime(1000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // The fix lies a few metres from Bologna Centrale, so that station must come back from the
        // shipped list.
        assertEquals("Bologna Centrale", single(query("nearest"), "station"));
    }

    /**
     * Builds a stop with only station and times; the tests leave the first stop's arrival and the
     * last stop's departure null.
     */
    private static Stop stop(String station, String departure, String arrival) {
        Stop stop = new Stop();
        stop.station = station;
        stop.departureTime = departure;
        stop.arrivalTime = arrival;
        return stop;
    }
}
