/*
 * The loader keeps its single result in saved and marks it delivered with done. deliverResult
 * records whatever it hands out, null included. onStartLoading then gives that back instead of
 * running again, so a restarted loader does not store the same timetable a second time.
 */
package org.elvarix.orariotreni.app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.elvarix.orariotreni.db.SavedTimetables;
import org.elvarix.orariotreni.db.TimetableDAO;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orm.UserStore;

/**
 * Saves the timetable of SaveTimetableDialog's arguments ("departure", "arrival", "dateTime",
 * "solutions", "singleSolution") once, and hands back what was stored; null when saving failed.
 */
public class TimetableLoader extends AsyncTaskLoader<TimetableDAO> {
    private final Bundle args;
    private TimetableDAO saved;
    private boolean done;

    public TimetableLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    @Override
    protected void onStartLoading() {
        // done stays true after a null delivery too, so a failed save is reported again rather
        // than retried.
        if (done) {
            deliverResult(saved);
        } else {
            forceLoad();
        }
    }

    @Override
    public TimetableDAO loadInBackground() {
        try {
            ArrayList<Solution> solutions = args.getParcelableArrayList("solutions");
            long id = SavedTimetables.saveTimetable(args.getString("departure"), args.getString("arrival"),
                    (DateTime) args.getSerializable("dateTime"), solutions);
            TimetableDAO table = SavedTimetables.loadTimetable(id);
            // A single-solution save marks the reloaded row single and writes it back through
            // UserStore, which is a second write after saveTimetable.
            if (args.getBoolean("singleSolution")) {
                table.single = true;
                UserStore.save(table);
            }
            return table;
        } catch (RuntimeException e) {
            com.reporting.crash.CrashReporter.logException(e);
            return null;
        }
    }

    @Override
    public void deliverResult(TimetableDAO data) {
        saved = data;
        done = true;
        super.deliverResult(data);
    }
}
