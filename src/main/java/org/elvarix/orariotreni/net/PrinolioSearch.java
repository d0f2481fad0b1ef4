package org.elvarix.orariotreni.net;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.orariotreni.model.Trip;
import org.joda.time.DateTime;

/**
 * The Trenitalia site's side of a purchase: finds the site's own solutions for the journey the
 * user chose (searched for the passengers at its day and hour) and makes the form its ticket page
 * (TICKET_URL) is opened with.
 */
public class PrinolioSearch {

    public static final String TICKET_URL = "https://www.prinolio.it/b2c/createTicket.do";
    private static final String SEARCH_URL = "https://www.prinolio.it/b2c/solutions.do";
    /** One solution of the site's list: its id, its train numbers ("9513+2619") and its departure. */
    private static final Pattern SOLUTION = Pattern.compile(
            "<li class=\"solution\" data-id=\"([^\"]+)\" data-trains=\"([^\"]*)\"><span class=\"departure\">([0-9:]+)</span>");

    private final WebClient client = new WebClient();
    private final int adults;
    private final int boys;
    private final Timetable.SolutionsType solutionsType;

    public PrinolioSearch(int adults, int boys, Timetable.SolutionsType solutionsType) {
        this.adults = adults;
        this.boys = boys;
        this.solutionsType = solutionsType;
    }

    /**
     * The form of the ticket page for the outward solution (from departure to arrival) and the
     * return one (null for one way): the site's ids of both, the passengers and, when the account
     * has a user name and a password, its login. Null when the site does not list one of them.
     */
    public String ticketForm(String departure, String arrival, Solution outward, Solution back, Account account) throws NetworkException {
        String outwardId = findSolution(departure, arrival, outward);
        String returnId = back == null ? null : findSolution(arrival, departure, back);
        if (outwardId == null || (back != null && returnId == null)) {
            return null;
        }
        FormBuilder form = new FormBuilder();
        form.add("solutionId", outwardId);
        if (returnId != null) {
            form.add("returnSolutionId", returnId);
        }
        form.add("adults", String.valueOf(adults));
        form.add("children", String.valueOf(boys));
        if (account != null && account.username != null && !account.username.isEmpty()
                && account.password != null && !account.password.isEmpty()) {
            form.add("j_username", account.username);
            form.add("j_password", account.password);
        }
        return form.build();
    }

    /** The site's id of the solution that leaves at the same time with the same trains; null when the site lists none. */
    String findSolution(String departure, String arrival, Solution solution) throws NetworkException {
        DateTime time = solution.trips.get(0).departureTime;
        FormBuilder query = new FormBuilder();
        query.add("departure", departure);
        query.add("arrival", arrival);
        query.add("date", time.toString("dd/MM/yyyy"));
        query.add("hour", String.valueOf(time.getHourOfDay()));
        query.add("adults", String.valueOf(adults));
        query.add("children", String.valueOf(boys));
        // the site lists a limited choice: the kind of trains the user searched
        query.add("trains", solutionsType == Timetable.SolutionsType.HIGHSPEED ? "frecce"
                : solutionsType == Timetable.SolutionsType.LOCAL ? "regional" : "all");
        WebResponse page = client.get(SEARCH_URL + "?" + query.build());
        if (page == null || page.getStatusCode() != 200) {
            throw new NetworkException(SEARCH_URL + " answered " + (page == null ? "nothing" : page.getStatusCode()), null);
        }
        StringBuilder trains = new StringBuilder();
        for (Trip trip : solution.trips) {
            trains.append(trains.length() > 0 ? "+" : "").append(trip.train.name);
        }
        Matcher matcher = SOLUTION.matcher(page.getBody());
        while (matcher.find()) {
            if (matcher.group(2).equals(trains.toString()) && matcher.group(3).equals(time.toString("HH:mm"))) {
                return matcher.group(1);
            }
        }
        return null;
    }
}
