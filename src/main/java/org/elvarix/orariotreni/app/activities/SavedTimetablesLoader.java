package org.elvarix.orariotreni.app.activities;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.elvarix.orariotreni.db.SavedTimetables;
import org.elvarix.orariotreni.db.TimetableDAO;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Loads the saved timetables grouped as the spinner of R.array.timetable_saved_group says:
 * 0 by month of the travel date, newest first; 1 by route, A-Z, newest first within a route. The
 * list holds each group's title (a String) followed by its TimetableDAO rows.
 */
public class SavedTimetablesLoader extends AsyncTaskLoader<List<Object>> {
    /** The spinner entry that groups by route; the others group by month. */
    public static final int GROUP_ROUTE = 1;

    private final int sortIndex;
    private final DateTimeFormatter monthFormat;

    public SavedTimetablesLoader(Context context, int sortIndex) {
        super(context);
        this.sortIndex = sortIndex;
        Locale locale = context.getResources().getConfiguration().locale;
        monthFormat = DateTimeFormat.forPattern("MMMM yyyy").withLocale(locale);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<Object> loadInBackground() {
        List<TimetableDAO> tables = SavedTimetables.loadAll();
        Collections.sort(tables, new Comparator<TimetableDAO>() {
            @Override
            public int compare(TimetableDAO a, TimetableDAO b) {
                int byRoute = sortIndex == GROUP_ROUTE ? groupOf(a).compareToIgnoreCase(groupOf(b)) : 0;
                return byRoute != 0 ? byRoute : b.date.compareTo(a.date);
            }
        });
        List<Object> items = new ArrayList<>();
        String group = null;
        for (TimetableDAO table : tables) {
            String title = groupOf(table);
            if (!title.equals(group)) {
                items.add(title);
                group = title;
            }
            items.add(table);
        }
        return items;
    }

    /** The title of the group the timetable falls in. */
    private String groupOf(TimetableDAO table) {
        if (sortIndex == GROUP_ROUTE) {
            return table.departure + " - " + table.arrival;
        }
        String month = monthFormat.print(table.date);
        return month.substring(0, 1).toUpperCase(monthFormat.getLocale()) + month.substring(1);
    }
}
