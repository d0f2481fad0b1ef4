package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import java.util.EnumSet;


import org.elvarix.orariotreni.app.db.PaymentMethods;
import org.elvarix.orariotreni.db.PaymentMethod;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.model.Trip;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.elvarix.orariotreni.app.ScreenTest;
import org.elvarix.treni_lite.R;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the purchase screens' tests share: the local server, the screen opened by the results' buy action, the form and the site's web view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSiteWebView.class)
public abstract class PurchaseScreenTest extends ScreenTest {
    static final DateTime DAY = DateTime.now(DateTimeZone.forID("Europe/Rome")).plusDays(2).withTimeAtStartOfDay();

    static Solution solution(Timetable.Provider provider, String train, String from, String to, int hour, int minute) {
        Trip trip = new Trip();
        trip.train = new Train();
        trip.train.name = train;
        trip.from = from;
        trip.to = to;
        trip.departureTime = DAY.withTime(hour, minute, 0, 0);
        Solution solution = new Solution();
        solution.provider = provider;
        solution.buyable = true;
        solution.trips.add(trip);
        return solution;
    }

    /** The screen that the search results' buy action starts for the solution, started with its intent. */
    <T extends Activity> T open(Class<T> screen, Solution outward, String departure, String arrival) {
        return open(screen, outward, null, departure, arrival);
    }

    <T extends Activity> T open(Class<T> screen, Solution outward, Solution back, String departure, String arrival) {
        Activity results = Robolectric.buildActivity(Activity.class).setup().get();
        SearchResultsFragment.startPurchase(results, outward, back, back != null, departure, arrival);
        return started(screen, shadowOf(results).getNextStartedActivity());
    }

    /**
     * The screen that Buy opens on the train's row of the results of a search from the timetable form, with only
     * that provider on, between stations picked in the station picker, from that hour today.
     */
    <T extends Activity> T buyFromForm(Class<T> screen, Timetable.Provider provider, String from, String to, int hour, String train)
            throws InterruptedException {
        prefs.setProviders(EnumSet.of(provider));
        TimetableFragment form = openFromDrawer(1);
        TimetableFragmentTest.pick(main, form.btDeparture, from, from);
        TimetableFragmentTest.pick(main, form.btArrival, to, to);
        TimetableFragmentTest.setTime(main, form.btDeparture.getRootView().findViewById(R.id.btTime), hour, 0);
        form.btSearch.performClick();
        SearchResultsFragment results = MainScreenTest.results(shadowOf(main).getNextStartedActivityForResult().intent);
        MainScreenTest.rowView(results.listView, R.id.tvTrains, train).getRootView().findViewById(R.id.btBuy).performClick();
        return started(screen, shadowOf(results.getActivity()).getNextStartedActivity());
    }

    private static <T extends Activity> T started(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Saves the test Visa card (Mario Rossi's), encrypted with that master password (or none). */
    static void saveVisa(String key) {
        PaymentMethod card = new PaymentMethod();
        card.name = "Visa";
        card.cardNumber = "4111111111111111";
        card.cardMonth = 9;
        card.cardYear = 2028;
        card.firstName = "Mario";
        card.lastName = "Rossi";
        PaymentMethods.saveMethod(RuntimeEnvironment.getApplication(), card, key);
    }

    static ShadowSiteWebView web(Activity activity) {
        return ShadowSiteWebView.of((WebView) ((ViewGroup) activity.findViewById(org.elvarix.treni_lite.R.id.webViewContainer)).getChildAt(0));
    }

    static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        idle();
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** The message of the alert shown since the last call (which takes it), or null when none shows. */
    static String message() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }
}
