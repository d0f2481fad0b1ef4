/*
 * Runs the results screen's search, SolutionsLoader.search, against a LocalServer that is started
 * before each test and stopped after it. The app's server address preference points at that
 * server. The search helper always searches today from a whole hour and sorts by departure, and
 * rows turns each solution into one line, so most checks compare lists of strings. Settings such
 * as span, transfer limit and category filter are written to AppPreferences before a search, which
 * reads them. The last test calls TravelTimeLoader.loadInBackground directly on the test thread.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Station;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.orariotreni.server.LocalServer;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The timetable search of the results screen against the timetable service of the local server. */
@RunWith(RobolectricTestRunner.class)
public class TimetableSearchTest {
    /**
     * The four providers that most searches query.
     */
    private static final Timetable.Provider[] RAIL = {Timetable.Provider.TRENITALIA, Timetable.Provider.ITALO,
            Timetable.Provider.TRENORD, Timetable.Provider.ORARIOTRENI};
    private final LocalServer server = new LocalServer();
    private Context context;
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(context);
        prefs.setServerAddress(server.address());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SearchResult search(String departure, String arrival, int hour, Timetable.SolutionsType type, Timetable.Provider... providers) {
        SearchResult result = SolutionsLoader.search(context, departure, arrival, new DateTime().withTime(hour, 0, 0, 0), providers, type, 3);
        // Sorting by departure gives the rows a fixed order for the list comparisons.
        result.sort(SearchResult.SORT_DEPARTURE);
        return result;
    }

    /**
     * Renders a solution as its provider's enum name followed by one name@HH:mm pair per trip. For
     * example, trips on 9513 at 07:05 and 9921 at 09:23 give "ORARIOTRENI 9513@07:05 9921@09:23".
     */
    private static List<String> rows(SearchResult result) {
        List<String> rows = new ArrayList<>();
        for (Object item : result.items) {
            Solution solution = (Solution) item;
            StringBuilder row = new StringBuilder(solution.provider.name());
            for (int i = 0; i < solution.trips.size(); i++) {
                row.append(' ').append(solution.trips.get(i).train.name).append('@')
                        .append(solution.trips.get(i).departureTime.toString("HH:mm"));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void eachProviderFindsItsTrainsLeavingWithinTheSpan() {
        // With a span of 3, the 6:00 search finds the 07:05 and 08:15 departures.
        prefs.putInt("search_span", 3);
        SearchResult result = search("Milano Centrale", "Roma Termini", 6, Timetable.SolutionsType.FASTEST, RAIL);
        assertEquals(0, result.statusCode);
        // the app's own provider gives the solutions that change operator, the same-time ones once
        assertEquals(List.of("TRENITALIA 9513@07:05", "ORARIOTRENI 9513@07:05 9921@09:23", "ITALO 9921@08:15"), rows(result));
        // The fourth provider has its own entry in the response even though it adds no row.
        assertEquals(0, result.response.searchResults.get(Timetable.Provider.TRENORD).result);
        Solution fr = (Solution) result.items.get(0);
        assertTrue(fr.buyable);
        assertEquals("3:30", fr.duration);
        // Each trip carries its train's own list of stops, read here by position.
        assertEquals("Napoli Centrale", fr.trips.get(0).train.stops.get(6).station);
        // The solution that changes train is not buyable, while the single-train one is.
        assertFalse(((Solution) result.items.get(1)).buyable);

        // every way with ALL; none left after the span, and the later page joins it
        SearchResult all = search("Milano Centrale", "Roma Termini", 6, Timetable.SolutionsType.ALL, RAIL);
        // ALL returns four solutions, one more than FASTEST gives for the same query.
        assertEquals(4, all.items.size());
        // Sorted by duration instead, the 08:15 train comes first.
        all.sort(SearchResult.SORT_DURATION);
        assertEquals("ITALO 9921@08:15", rows(all).get(0));
        // From 8:00, only the 08:15 train is left.
        SearchResult late = search("Milano Centrale", "Roma Termini", 8, Timetable.SolutionsType.FASTEST, RAIL);
        assertEquals(List.of("ITALO 9921@08:15"), rows(late));
        // The earlier page starts three hours before the later page's start.
        SearchResult earlier = SolutionsLoader.search(context, "Milano Centrale", "Roma Termini", late.from.minusHours(3), RAIL,
                Timetable.SolutionsType.FASTEST, 3);
        // Merging widens the later page's window so that from and to end six hours apart, and the
        // 07:05 train now leads.
        late.add(earlier, SearchResult.SORT_DEPARTURE);
        assertEquals(late.to.minusHours(6), late.from);
        assertEquals("TRENITALIA 9513@07:05", rows(late).get(0));
    }

    @Test
    public void filtersTransfersCategoriesAndTrainKinds() {
        // With no transfers allowed, the solutions that change train drop out and two direct
        // trains remain.
        prefs.putInt("max_transfers", 0);
        assertEquals(List.of("TRENITALIA 9513@07:05", "ITALO 9921@08:15"),
                rows(search("Milano Centrale", "Roma Termini", 6, Timetable.SolutionsType.ALL, RAIL)));
        prefs.putInt("max_transfers", -1);
        // With this category filter, only one train is kept.
        prefs.putString("category_filter", "ITA,R");
        assertEquals(List.of("ITALO 9921@08:15"), rows(search("Milano Centrale", "Roma Termini", 6, Timetable.SolutionsType.ALL, RAIL)));
        prefs.putString("category_filter", "");
        // HIGHSPEED finds nothing on this route at 9:00, while LOCAL finds the regional train.
        assertTrue(search("Milano Centrale", "Venezia Santa Lucia", 9, Timetable.SolutionsType.HIGHSPEED, RAIL).items.isEmpty());
        assertEquals(List.of("TRENITALIA 2619@09:25"),
                rows(search("Milano Centrale", "Venezia Santa Lucia", 9, Timetable.SolutionsType.LOCAL, RAIL)));
        // a city's stations, and the car rides with their ride ids
        assertEquals(List.of("TRENORD 2345@08:15"), rows(search("Milano (tutte le stazioni)", "Como Lago", 8,
                Timetable.SolutionsType.ALL, Timetable.Provider.TRENORD)));
        // With a span of 4, the window from 6:00 also takes in the ride leaving at 09:30.
        prefs.putInt("search_span", 4);
        SearchResult rides = search("Milano Centrale", "Bologna Centrale", 6, Timetable.SolutionsType.ALL,
                Timetable.Provider.TRENITALIA, Timetable.Provider.BLABLACAR);
        // The flag puts rides before trains when sorting, so the 09:30 ride precedes the 07:05
        // train.
        rides.blablacarFirst = true;
        rides.sort(SearchResult.SORT_DEPARTURE);
        assertEquals(List.of("BLABLACAR Luca@09:30", "TRENITALIA 9513@07:05"), rows(rides));
        // The custom field holds the ride id with the travel date appended as yyyyMMdd.
        assertEquals("ride-4411-" + new DateTime().toString("yyyyMMdd"), ((Solution) rides.items.get(0)).custom);
    }

    @Test
    public void unknownStationsStrikesAndFailures() {
        SearchResult unknown = search("Atlantide", "Roma Termini", 6, Timetable.SolutionsType.ALL, RAIL);
        // An unknown departure and an unknown arrival each get their own result code, and the
        // expected codes differ.
        assertEquals(101, unknown.response.searchResults.get(Timetable.Provider.ITALO).result);
        assertEquals(102, search("Roma Termini", "Atlantide", 6, Timetable.SolutionsType.ALL, RAIL)
                .response.searchResults.get(Timetable.Provider.TRENITALIA).result);

        // the strike's days count from today in Rome, whatever the machine's zone
        DateTime strikeDay = new DateTime(DateTimeZone.forID("Europe/Rome")).plusDays(7).withTime(12, 0, 0, 0);
        SearchResult strike = SolutionsLoader.search(context, "Milano Centrale", "Bologna Centrale", strikeDay, RAIL, Timetable.SolutionsType.ALL, 3);
        // The strike notice comes with that day's response, while a search today carries no
        // message.
        assertTrue(strike.response.message.startsWith("Sciopero nazionale del personale del Gruppo FS"));
        assertNull(search("Milano Centrale", "Bologna Centrale", 6, Timetable.SolutionsType.ALL, RAIL).response.message);

        // no departure: the service refuses it; no server: a network error
        SearchResult refused = search(null, "Roma Termini", 6, Timetable.SolutionsType.ALL, RAIL);
        assertEquals(400, refused.statusCode);
        assertFalse(refused.networkError);
        // Nothing answers at port 1, and a null address leaves no server at all; both end as a
        // network error.
        prefs.setServerAddress("http://127.0.0.1:1");
        assertTrue(search("Milano Centrale", "Roma Termini", 6, Timetable.SolutionsType.ALL, RAIL).networkError);
        prefs.setServerAddress(null);
        assertTrue(search("Milano Centrale", "Roma Termini", 6, Timetable.SolutionsType.ALL, RAIL).networkError);
    }

    @Test
    public void travelTimeGrowsWithDistanceAndInTheRushHour() {
        // The position set below is under three kilometres from this station.
        Station station = new Station("Milano Centrale", 45.4861, 9.2045, 1, null, null);
        Location here = new Location("test");
        here.setLatitude(45.4642);
        here.setLongitude(9.1900);
        DateTime noon = new DateTime().withTime(12, 0, 0, 0);
        // loadInBackground is called directly, so the result is ready on return.
        int calm = new TravelTimeLoader(context, station, here, noon.toString()).loadInBackground().travelTime;
        int rush = new TravelTimeLoader(context, station, here, noon.withHourOfDay(8).toString()).loadInBackground().travelTime;
        // The trip takes 14 minutes at noon and longer at 8:00.
        assertEquals(14, calm);
        assertTrue(rush > calm);
        here.setLatitude(45.4861);
        here.setLongitude(9.2045);
        // At the station itself the time does not fall to zero: it is 5 minutes at zero distance.
        assertEquals(5, new TravelTimeLoader(context, station, here, noon.toString()).loadInBackground().travelTime);
    }
}
