/*
 * Opens the search options from the timetable form and checks that the choices made there are
 * stored and take effect. openFromForm clicks the form's options button, takes the intent the main
 * screen started, and builds a new SearchOptionsActivity from it. Each call therefore shows the
 * options as stored at that moment. One test narrows transfers and train categories and then runs
 * a search; the other turns every engine off and goes through the two dialogs the done button can
 * raise.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import java.util.Arrays;
import java.util.EnumSet;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.treni_lite.R;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The search options, opened from the timetable form's options button. */
@RunWith(RobolectricTestRunner.class)
public class SearchOptionsActivityTest extends MainScreenTest {

    private SearchOptionsActivity openFromForm() {
        TimetableFragment form = openFromDrawer(1);
        form.btDeparture.getRootView().findViewById(R.id.btOptions).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checking the target class first makes a wrong button fail here rather than inside
        // buildActivity.
        assertEquals(SearchOptionsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchOptionsActivity.class, intent).setup().get();
    }

    /**
     * Scans the category filter's checkboxes by label and returns null when none matches, so an
     * unknown name fails with a NullPointerException at the caller.
     */
    private static CheckBox category(SearchOptionsActivity options, String name) {
        ViewGroup categories = options.findViewById(R.id.vCategoryFilter);
        for (int i = 0; i < categories.getChildCount(); i++) {
            if (((CheckBox) categories.getChildAt(i)).getText().toString().equals(name)) {
                return (CheckBox) categories.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void chosenTransfersAndCategoriesAreKeptAndNarrowTheSearch() throws Exception {
        SearchOptionsActivity options = openFromForm();
        ((Spinner) options.findViewById(R.id.spTransfers)).setSelection(1);
        category(options, "ITA").performClick();
        // idle lets the click's pending handlers run before done is pressed.
        idle();
        shadowOf(options).clickMenuItem(R.id.done);
        // A finishing screen means done accepted the choices.
        assertTrue(options.isFinishing());

        SearchOptionsActivity again = openFromForm();
        assertEquals(1, ((Spinner) again.findViewById(R.id.spTransfers)).getSelectedItemPosition());
        // A fresh activity shows ITA checked and FR unchecked, so both choices were stored and not
        // just held by the closed screen.
        assertTrue(category(again, "ITA").isChecked());
        assertFalse(category(again, "FR").isChecked());

        SearchResultsFragment results = results(search("Milano Centrale", "Roma Termini", new DateTime().withTime(6, 0, 0, 0)));
        // Only the ITA solution is left of this route's results, and the options summary appears
        // listing the category and the transfer count.
        assertEquals(Arrays.asList("ITA 9921"), texts(results.listView, R.id.tvTrains));
        assertEquals(View.VISIBLE, results.optionsLayout.getVisibility());
        assertEquals(context.getString(R.string.train_filter) + ": ITA\n" + context.getString(R.string.transfers_number) + ": 0",
                results.optionsText.getText().toString());
    }

    @Test
    public void noEngineIsRefusedAndLeavingTrenitaliaOutIsAskedFirst() {
        SearchOptionsActivity options = openFromForm();
        int[] engines = {R.id.cbTrenord, R.id.cbTrenitalia, R.id.cbSipax, R.id.cbOrarioTreni, R.id.cbItalo, R.id.cbEAV,
                R.id.cbFSE, R.id.cbGargano, R.id.cbSNCF, R.id.cbBlablacar};
        // Only switches that are on get clicked, since a click toggles; this turns all ten engines
        // off whatever the stored defaults are.
        for (int id : engines) {
            SwitchCompat engine = options.findViewById(id);
            if (engine.isChecked()) {
                engine.performClick();
            }
        }
        shadowOf(options).clickMenuItem(R.id.done);
        assertEquals(context.getString(R.string.error_no_search_engines_enabled),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refusal the screen stays open, keeping the choices for another try.
        assertFalse(options.isFinishing());

        ((SwitchCompat) options.findViewById(R.id.cbItalo)).performClick();
        shadowOf(options).clickMenuItem(R.id.done);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Done now passes the empty check but asks first because cbTrenitalia is off, and the
        // screen still stays open.
        assertEquals(context.getString(R.string.disable_trenitalia_alert), shadowOf(ask).getMessage().toString());
        assertFalse(options.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(options.isFinishing());
        // Once confirmed, the stored providers are exactly the one engine switched back on.
        assertEquals(EnumSet.of(Timetable.Provider.ITALO), AppPreferences.getInstance(context).getProviders());
    }
}
