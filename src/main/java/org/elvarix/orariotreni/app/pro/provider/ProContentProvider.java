/*
 * Answers other apps' queries with small read-only result sets built from app state. The static
 * block picks the authority and registers five paths ("check", "nearest", "trains", "theme",
 * "theme_color") under codes 0 to 4. query switches on the matched code and fills a MatrixCursor
 * from preferences, location, starred trains or the current theme. onCreate passes the application
 * context to App.initialize before any query is served. Unmatched paths return null, and the write
 * methods change nothing.
 */
package org.elvarix.orariotreni.app.pro.provider;

import app.common.util.helpers.Analytics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

import org.elvarix.orariotreni.app.App;
import org.elvarix.orariotreni.app.data.NearbyStations;
import org.elvarix.orariotreni.app.db.StarredTrain;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.utils.LocationFinder;
import org.elvarix.orariotreni.common.ThemeOptions;
import org.elvarix.orariotreni.model.NearStation;
import org.elvarix.orariotreni.model.Stop;
import org.elvarix.treni_lite.R;

public class ProContentProvider extends ContentProvider {
    private static String authority;
    private static final UriMatcher uriMatcher;
    static {
        if ("minapi14App".equals("pro")) {
            authority = "org.elvarix.orariotreni.pro.provider";
        }
        else {
            authority = "org.elvarix.orariotreni.provider";
        }
        // NO_MATCH makes unregistered URIs match -1, which falls through to the default branch of
        // query.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The integer codes registered here are the case labels in query, so changing a path means
        // changing its label too.
        uriMatcher.addURI(authority, "check", 0);
        uriMatcher.addURI(authority, "nearest", 1);
        uriMatcher.addURI(authority, "trains", 2);
        uriMatcher.addURI(authority, "theme", 3);
        uriMatcher.addURI(authority, "theme_color", 4);
    }

    @Override
    public boolean onCreate() {
        // The application context is used rather than the provider context, so whatever App keeps
        // is tied to the process rather than to this component.
        App.initialize(this.getContext().getApplicationContext());
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case 0: {
                // Returns one row with one column: "pro" when Analytics.isPro() is true, else
                // "lite".
                MatrixCursor pro = new MatrixCursor(new String[] { "version" });
                pro.addRow(new String[] { Analytics.isPro() ? "pro" : "lite" });
                return pro;
            }
            case 1: {
                // Preference "locationPrecision" defaults to 2 and is handed to LocationFinder as
                // its accuracy.
                int accuracy = AppPreferences.getInstance(this.getContext()).getInt("locationPrecision", 2);
                LocationFinder locationFinder = new LocationFinder(this.getContext(), null, accuracy);
                // This query blocks its caller's thread while it waits, for up to about ten
                // seconds when no fix arrives.
                locationFinder.start();
                // wait up to five times two seconds for a location
                for (int i = 0; i < 5 && locationFinder.getLastLocation() == null; ++i) {
                    try {
                        Thread.sleep(2000L);
                    }
                    catch (InterruptedException ex) {}
                }
                // The finder is stopped before the search, so it stops on both paths, whether or
                // not a location arrived.
                locationFinder.stop();
                List<NearStation> nearStations = NearbyStations.findNearest(NearbyStations.load(this.getContext()), locationFinder.getLastLocation());
                MatrixCursor nearest = new MatrixCursor(new String[] { "station" });
                // Only the first station in the returned list is reported, so the cursor holds
                // zero or one row.
                if (nearStations != null && nearStations.size() > 0) {
                    nearest.addRow(new String[] { nearStations.get(0).name });
                }
                return nearest;
            }
            case 2: {
                List<StarredTrain> allTrains = StarredTrain.loadAll();
                // One row per starred train; the column order here must match the value order in
                // addRow below.
                MatrixCursor trains = new MatrixCursor(new String[] { "name", "category", "agency", "title", "depTime", "arrTime", "departure", "arrival" });
                for (StarredTrain train : allTrains) {
                    // Trains that are loaded but not starred are skipped.
                    if (train.starred) {
                        String departureTime = null;
                        String arrivalTime = null;
                        String departureStation = null;
                        String arrivalStation = null;
                        // With null or empty stops the four time and station columns stay null.
                        // Otherwise they come from the first and last stop, for example departure
                        // time of stop 0 and arrival time of stop n-1.
                        if (train.stops != null && train.stops.size() > 0) {
                            final Stop first = train.stops.get(0);
                            final Stop last = train.stops.get(train.stops.size() - 1);
                            departureTime = first.departureTime;
                            arrivalTime = last.arrivalTime;
                            departureStation = first.station;
                            arrivalStation = last.station;
                        }
                        trains.addRow(new String[] { train.name, train.category, train.agency, train.title, departureTime, arrivalTime, departureStation, arrivalStation });
                    }
                }
                return trains;
            }
            case 3: {
                MatrixCursor theme = new MatrixCursor(new String[] { "theme" });
                // The row holds the stored theme value as an Integer, not as a string like the
                // other cursors.
                theme.addRow(new Integer[] { AppPreferences.getInstance(this.getContext()).getTheme() });
                return theme;
            }
            case 4: {
                MatrixCursor theme = new MatrixCursor(new String[] { "theme_color" });
                // Maps the stored theme to a style resource so its theme_color attribute can be
                // read.
                int styleId = ThemeOptions.resolveStyle(AppPreferences.getInstance(this.getContext()).getTheme(), false);
                TypedArray attributes = this.getContext().obtainStyledAttributes(styleId, new int[] { R.attr.theme_color });
                // If the style does not define the attribute, the color defaults to 0.
                int themeColor = attributes.getColor(0, 0);
                // The TypedArray is recycled once its only value is read.
                attributes.recycle();
                theme.addRow(new Integer[] { themeColor });
                return theme;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * insert, update and delete only return null or 0 and change nothing.
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        return null;
    }

    @Override
    public int update(final Uri uri, final ContentValues contentValues, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }
}
