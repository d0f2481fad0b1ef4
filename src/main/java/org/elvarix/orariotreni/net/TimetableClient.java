package org.elvarix.orariotreni.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.joda.time.DateTime;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.orariotreni.net.model.DateTimeAdapter;
import org.elvarix.orariotreni.net.model.GsonConverter;
import org.elvarix.orariotreni.net.model.TravelTimeResponse;

import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Client of the app's timetable service, one JSON API that asks the providers and answers with the
 * solutions, each provider's outcome and a message. The code names no address for it: it is the
 * server of the server address setting.
 */
public final class TimetableClient {

    /** The service's requests; a failure is thrown as retrofit.RetrofitError. */
    public interface Api {
        /**
         * Solutions whose first train leaves within span hours from date (ISO); providers and
         * categories are comma lists, transfers -1 for no limit.
         */
        @GET("/timetable/solutions")
        Timetable search(@Query("departure") String departure, @Query("arrival") String arrival, @Query("date") String date,
                         @Query("span") int span, @Query("providers") String providers, @Query("type") String type,
                         @Query("mode") int mode, @Query("transfers") int transfers, @Query("categories") String categories);

        /** Minutes from the place (lat, lon) to the station (slat, slon) leaving at dateTime (ISO). */
        @GET("/timetable/traveltime")
        TravelTimeResponse travelTime(@Query("lat") double lat, @Query("lon") double lon, @Query("slat") double stationLat,
                                      @Query("slon") double stationLon, @Query("dateTime") String dateTime);
    }

    public static final Gson GSON = new GsonBuilder().registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();

    private TimetableClient() {
    }

    /** The service at the server address setting; null while that setting is unset. */
    public static Api create(Context context) {
        String server = AppPreferences.getInstance(context).getServerAddress();
        if (server == null) {
            return null;
        }
        return new RestAdapter.Builder().setEndpoint(server).setConverter(new GsonConverter(GSON))
                .build().create(Api.class);
    }
}
