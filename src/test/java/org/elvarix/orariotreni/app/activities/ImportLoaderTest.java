/*
 * Runs ImportLoader synchronously through loadInBackground and checks what ends up in the starred
 * trains store. With no provider under the pro app's authority, nothing is imported. Once
 * ProTrains is registered there, both of its rows become starred trains. A train already saved
 * with the same number and agency keeps its id and takes the imported title and stops.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import org.elvarix.orariotreni.app.db.StarredTrain;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The import of the PRO app's starred trains when the unlock app asks for it. */
@RunWith(RobolectricTestRunner.class)
public class ImportLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The PRO app's export of its starred trains, as its provider has it. */
    public static class ProTrains extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and sort order and always returns the same two rows; the
         * second has only number, category, agency and title, with its times and stations null.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor trains = new MatrixCursor(new String[] { "name", "category", "agency", "title", "depTime", "arrTime", "departure", "arrival" });
            trains.addRow(new String[] { "9513", "FR", "TI", "Work", "07:00", "10:10", "Milano Centrale", "Roma Termini" });
            trains.addRow(new String[] { "2611", "R", "TN", "Home", null, null, null, null });
            return trains;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void theProTrainsBecomeStarredHereAndAKeptTrainIsUpdatedInPlace() {
        // Before any provider exists under that authority, the import finds nothing and stores
        // nothing.
        new ImportLoader(context).loadInBackground();
        assertTrue(StarredTrain.loadAll().isEmpty());

        // Saved beforehand with the same number, category and agency as the first provider row, so
        // the import must update this entry rather than add a copy.
        StarredTrain kept = new StarredTrain("9513", "FR", "TI");
        StarredTrain.save(kept);
        ProviderInfo info = new ProviderInfo();
        info.authority = "org.elvarix.orariotreni.pro.provider";
        // create(info) registers the provider under the authority set just above, where the loader
        // queries it.
        Robolectric.buildContentProvider(ProTrains.class).create(info);
        new ImportLoader(context).loadInBackground();

        // Two starred trains, not three: the saved 9513 was merged with its imported row.
        assertEquals(2, StarredTrain.loadStarred().size());
        StarredTrain train = StarredTrain.load(context, "9513", "TI");
        // The same id shows that the existing entry was updated in place.
        assertEquals(kept.id, train.id);
        assertEquals("Work", train.title);
        // The imported departure and arrival become the first and second stops, with the departure
        // time on the first stop and the arrival time on the second.
        assertEquals("Milano Centrale", train.stops.get(0).station);
        assertEquals("07:00", train.stops.get(0).departureTime);
        assertEquals("10:10", train.stops.get(1).arrivalTime);
        // A row whose stations and times are null gets no stop list at all, not an empty one.
        assertEquals(null, StarredTrain.load(context, "2611", "TN").stops);
    }
}
