package org.elvarix.orariotreni.app.activities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;

import org.elvarix.orariotreni.app.db.StarredTrain;
import org.elvarix.orariotreni.model.Stop;

/**
 * Imports the data the PRO app exports through its provider (ProContentProvider under the PRO
 * authority): its starred trains, each with its first and last stop, become starred trains here;
 * a train already kept here (same name and agency) is updated in place. Nothing happens when the
 * PRO app is not installed.
 */
public class ImportLoader extends AsyncTaskLoader<Void> {

    private static final Uri PRO_TRAINS = Uri.parse("content://org.elvarix.orariotreni.pro.provider/trains");

    public ImportLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Void loadInBackground() {
        Cursor cursor = getContext().getContentResolver().query(PRO_TRAINS, null, null, null, null);
        if (cursor == null) return null;
        try {
            while (cursor.moveToNext()) {
                String name = text(cursor, "name");
                String agency = text(cursor, "agency");
                StarredTrain train = StarredTrain.load(getContext(), name, agency);
                if (train == null) train = new StarredTrain(name, text(cursor, "category"), agency);
                train.title = text(cursor, "title");
                train.starred = true;
                if (text(cursor, "departure") != null) {
                    Stop first = new Stop();
                    first.station = text(cursor, "departure");
                    first.departureTime = text(cursor, "depTime");
                    Stop last = new Stop();
                    last.station = text(cursor, "arrival");
                    last.arrivalTime = text(cursor, "arrTime");
                    train.stops = new ArrayList<>();
                    train.stops.add(first);
                    train.stops.add(last);
                }
                StarredTrain.save(train);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
