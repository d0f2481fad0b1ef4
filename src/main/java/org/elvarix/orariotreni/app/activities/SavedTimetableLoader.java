package org.elvarix.orariotreni.app.activities;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;

import org.elvarix.orariotreni.db.SavedTimetables;

/**
 * Loads one saved timetable by id from the database, offline; an unknown id gives no rows.
 */
public class SavedTimetableLoader extends AsyncTaskLoader<SavedTimetableData> {
    private final long id;

    public SavedTimetableLoader(Context context, long id) {
        super(context);
        this.id = id;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public SavedTimetableData loadInBackground() {
        SavedTimetableData data = new SavedTimetableData();
        data.items = new ArrayList<Object>(SavedTimetables.loadSolutions(SavedTimetables.loadTimetable(id)));
        return data;
    }
}
