package org.elvarix.orariotreni.app.activities;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.joda.time.DateTime;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.orariotreni.net.TimetableClient;

import retrofit.RetrofitError;

/**
 * Searches the timetable service for the solutions between two stations leaving within the span
 * of the settings ("search_span" hours) from a date, with the settings' transfer limit
 * ("max_transfers") and train categories ("category_filter"), and sorts them.
 */
public class SolutionsLoader extends AsyncTaskLoader<SearchResult> {
    private final String departure;
    private final String arrival;
    private final DateTime date;
    private final Timetable.Provider[] providers;
    private final Timetable.SolutionsType solutionsType;
    private final int solutionsMode;
    private final int sorting;
    private final boolean showBlaBlaCar;
    private SearchResult result;

    /** With showBlaBlaCar the BlaBlaCar rides head the rows. */
    public SolutionsLoader(Context context, String departure, String arrival, DateTime date, Timetable.Provider[] providers,
                           Timetable.SolutionsType solutionsType, int solutionsMode, int sorting, boolean showBlaBlaCar) {
        super(context);
        this.departure = departure;
        this.arrival = arrival;
        this.date = date;
        this.providers = providers;
        this.solutionsType = solutionsType;
        this.solutionsMode = solutionsMode;
        this.sorting = sorting;
        this.showBlaBlaCar = showBlaBlaCar;
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public SearchResult loadInBackground() {
        SearchResult found = search(getContext(), departure, arrival, date, providers, solutionsType, solutionsMode);
        found.blablacarFirst = showBlaBlaCar;
        found.sort(sorting);
        return found;
    }

    @Override
    public void deliverResult(SearchResult data) {
        result = data;
        super.deliverResult(data);
    }

    @Override
    protected void onReset() {
        result = null;
    }

    /** The span of one search, in hours. */
    public static int span(Context context) {
        return AppPreferences.getInstance(context).getInt("search_span", 3);
    }

    /** One request to the service for the departures from date on; the rows are left empty. */
    public static SearchResult search(Context context, String departure, String arrival, DateTime date, Timetable.Provider[] providers,
                                      Timetable.SolutionsType solutionsType, int solutionsMode) {
        AppPreferences settings = AppPreferences.getInstance(context);
        SearchResult result = new SearchResult();
        result.from = date;
        result.to = date.plusHours(span(context));
        StringBuilder names = new StringBuilder();
        for (Timetable.Provider provider : providers) {
            names.append(names.length() > 0 ? "," : "").append(provider.name());
        }
        TimetableClient.Api api = TimetableClient.create(context);
        if (api == null) {
            result.networkError = true;
            return result;
        }
        try {
            result.response = api.search(departure, arrival, date.toString(), span(context), names.toString(), solutionsType.name(),
                    solutionsMode, settings.getInt("max_transfers", -1), settings.getString("category_filter", ""));
        } catch (RetrofitError e) {
            // an answer that cannot be read leaves no status and no answer: a generic error
            if (e.getKind() == RetrofitError.Kind.HTTP) {
                result.statusCode = e.getResponse().getStatus();
            } else {
                result.networkError = e.getKind() == RetrofitError.Kind.NETWORK;
            }
        }
        return result;
    }
}
