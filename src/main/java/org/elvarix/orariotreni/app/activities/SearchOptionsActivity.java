package org.elvarix.orariotreni.app.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.elvarix.orariotreni.adapters.TitledSpinnerAdapter;
import org.elvarix.orariotreni.app.data.TrainCategories;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.views.StrokedCheckbox;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.treni_lite.R;
import app.common.util.helpers.Analytics;

public class SearchOptionsActivity extends ThemedActivity {
    /**
     * Category names currently ticked. It is package-private so that CategoryClickListener can
     * change it, and it is written as a comma-joined preference only on a successful save.
     */
    Set<String> categoryFilter;
    private SwitchCompat garganoSwitch;
    private SwitchCompat trenordSwitch;
    private SwitchCompat trenitaliaSwitch;
    private SwitchCompat italoSwitch;
    private SwitchCompat sncfSwitch;
    private SwitchCompat sipaxSwitch;
    private SwitchCompat fseSwitch;
    private SwitchCompat orarioTreniSwitch;
    private SwitchCompat eavSwitch;
    private SwitchCompat blablacarSwitch;
    private AppPreferences settings;
    /**
     * BlaBlaCar state as shown when the screen opened. saveOptions compares it with the switch so
     * that blablacarState is written only when the user changed it.
     */
    private boolean blablacarWasEnabled;
    private Spinner transfersSpinner;
    /**
     * Starts true and is cleared in onCreate when Trenitalia was not enabled, so the confirmation
     * only appears when the user turns it off. Confirming clears it for the second pass.
     */
    boolean showTrenitaliaWarning = true;

    /**
     * The listeners are static nested classes that receive the activity explicitly.
     */
    private View.OnClickListener categoryClickListener = new CategoryClickListener(this);

    private CompoundButton.OnCheckedChangeListener switchListener = new ProviderCheckedChangeListener(this);

    final void saveOptions() {
        // Starts empty and gains one provider for each checked switch, so the stored set matches
        // the switches exactly.
        EnumSet<Timetable.Provider> set = EnumSet.noneOf(Timetable.Provider.class);
        if (trenitaliaSwitch.isChecked()) {
            set.add(Timetable.Provider.TRENITALIA);
        }
        if (italoSwitch.isChecked()) {
            set.add(Timetable.Provider.ITALO);
        }
        if (trenordSwitch.isChecked()) {
            set.add(Timetable.Provider.TRENORD);
        }
        if (orarioTreniSwitch.isChecked()) {
            set.add(Timetable.Provider.ORARIOTRENI);
        }
        if (sipaxSwitch.isChecked()) {
            set.add(Timetable.Provider.SIPAX);
        }
        if (eavSwitch.isChecked()) {
            set.add(Timetable.Provider.EAV);
        }
        if (garganoSwitch.isChecked()) {
            set.add(Timetable.Provider.GARGANO);
        }
        if (sncfSwitch.isChecked()) {
            set.add(Timetable.Provider.SNCF);
        }
        if (fseSwitch.isChecked()) {
            set.add(Timetable.Provider.FSE);
        }
        if (blablacarSwitch.isChecked()) {
            set.add(Timetable.Provider.BLABLACAR);
        }
        if (set.isEmpty()) {
            // Nothing is stored and the activity stays open, so the user can enable a provider.
            Analytics.showMessage(this, 0, R.string.error_no_search_engines_enabled, null);
        } else if (!trenitaliaSwitch.isChecked() && showTrenitaliaWarning) {
            // Answering yes clears showTrenitaliaWarning and calls saveOptions again, which then
            // reaches the final branch. Answering no leaves the screen open.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.disable_trenitalia_alert)
                    .setPositiveButton(android.R.string.yes, new DisableTrenitaliaClickListener(this))
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        } else {
            // If the switch is untouched, the stored state is left as it is, so a "none" state
            // keeps counting as enabled the next time the screen opens.
            if (blablacarWasEnabled != blablacarSwitch.isChecked()) {
                if(blablacarSwitch.isChecked()) {
                    settings.blablacarState.set("enabled");
                } else {
                    settings.blablacarState.set("disabled");
                    Analytics.trackEvent("BlaBlaCar", "disabled", "options");
                }
            }
            settings.setProviders(set);
            // Maps the spinner position to a transfer count, one lower: 0 ("not defined") gives
            // -1, 1 ("direct") gives 0, and 4 ("3") gives 3.
            settings.putInt("max_transfers", transfersSpinner.getSelectedItemPosition() - 1);
            saveCategoryFilter(this, categoryFilter);
            finish();
        }
    }

    private static void saveCategoryFilter(Context context, Set<String> filter) {
        // Joins the names with commas. For example, {"IC", "FR"} becomes "IC,FR" in the set's
        // iteration order, and an empty set stores "".
        StringBuilder sb = new StringBuilder();
        for (String item : filter) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item);
        }
        AppPreferences.getInstance(context).putString("category_filter", sb.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_options);

        settings = AppPreferences.getInstance(this);
        transfersSpinner = (Spinner) findViewById(R.id.spTransfers);
        transfersSpinner.setAdapter(new TitledSpinnerAdapter(this, R.string.transfers_number, new String[]{getString(R.string.not_defined), getString(R.string.direct), "1", "2", "3"}));
        // Reverse of the mapping used in saveOptions. The default of -1 selects position 0.
        transfersSpinner.setSelection(settings.getInt("max_transfers", -1) + 1);

        EnumSet<Timetable.Provider> set = settings.getProviders();
        trenordSwitch = (SwitchCompat) findViewById(R.id.cbTrenord);
        trenordSwitch.setChecked(set.contains(Timetable.Provider.TRENORD));
        trenordSwitch.setOnCheckedChangeListener(switchListener);
        trenitaliaSwitch = (SwitchCompat) findViewById(R.id.cbTrenitalia);
        trenitaliaSwitch.setChecked(set.contains(Timetable.Provider.TRENITALIA));
        trenitaliaSwitch.setOnCheckedChangeListener(switchListener);
        if(!set.contains(Timetable.Provider.TRENITALIA)) {
            showTrenitaliaWarning = false;
        }
        sipaxSwitch = (SwitchCompat) findViewById(R.id.cbSipax);
        sipaxSwitch.setChecked(set.contains(Timetable.Provider.SIPAX));
        sipaxSwitch.setOnCheckedChangeListener(switchListener);
        orarioTreniSwitch = (SwitchCompat) findViewById(R.id.cbOrarioTreni);
        orarioTreniSwitch.setChecked(set.contains(Timetable.Provider.ORARIOTRENI));
        orarioTreniSwitch.setOnCheckedChangeListener(switchListener);
        italoSwitch = (SwitchCompat) findViewById(R.id.cbItalo);
        italoSwitch.setChecked(set.contains(Timetable.Provider.ITALO));
        italoSwitch.setOnCheckedChangeListener(switchListener);
        eavSwitch = (SwitchCompat) findViewById(R.id.cbEAV);
        eavSwitch.setChecked(set.contains(Timetable.Provider.EAV));
        eavSwitch.setOnCheckedChangeListener(switchListener);
        fseSwitch = (SwitchCompat) findViewById(R.id.cbFSE);
        fseSwitch.setChecked(set.contains(Timetable.Provider.FSE));
        fseSwitch.setOnCheckedChangeListener(switchListener);
        garganoSwitch = (SwitchCompat) findViewById(R.id.cbGargano);
        garganoSwitch.setChecked(set.contains(Timetable.Provider.GARGANO));
        garganoSwitch.setOnCheckedChangeListener(switchListener);
        sncfSwitch = (SwitchCompat) findViewById(R.id.cbSNCF);
        sncfSwitch.setChecked(set.contains(Timetable.Provider.SNCF));
        sncfSwitch.setOnCheckedChangeListener(switchListener);
        // BlaBlaCar also counts as enabled when no choice has been stored yet
        blablacarWasEnabled = set.contains(Timetable.Provider.BLABLACAR) || !Analytics.isLiteVersion() && settings.blablacarState.get().equals("none");
        // In the lite version only a stored provider turns this switch on. Elsewhere a stored
        // state of "none" also does.
        blablacarSwitch = (SwitchCompat) findViewById(R.id.cbBlablacar);
        blablacarSwitch.setChecked(blablacarWasEnabled);
        blablacarSwitch.setOnCheckedChangeListener(switchListener);

        // Splitting "" yields one empty string, and "A,,B" yields an empty middle element. The
        // length check below drops these, so "" gives an empty filter.
        String[] stored = AppPreferences.getInstance(this).getString("category_filter", "").split(",");
        Set<String> categoryFilter = new HashSet<String>();
        for (String category : stored) {
            if (category.length() > 0) {
                categoryFilter.add(category);
            }
        }
        // The local set becomes the field only after it is filled, and the category listeners
        // change the field from then on.
        this.categoryFilter = categoryFilter;

        ViewGroup categories = (ViewGroup) findViewById(R.id.vCategoryFilter);
        int padding = getResources().getDimensionPixelOffset(R.dimen.default_margin);
        String[] cats = TrainCategories.getAll();
        // One checkbox is added per category and ticked when the stored filter contains it. Its
        // text is the category name, which CategoryClickListener reads back as the key.
        for (String cat : cats) {
            StrokedCheckbox box = new StrokedCheckbox(this);
            box.setChecked(categoryFilter.contains(cat));
            box.setColor(Analytics.getCategoryColor(cat));
            box.setGravity(Gravity.CENTER);
            box.setText(cat);
            box.setPadding(padding, padding, padding, padding);
            box.setOnClickListener(categoryClickListener);
            categories.addView(box);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            // The activity only finishes if saveOptions gets through its checks.
            saveOptions();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /** A category check box ticks its category in or out of the filter. */
    static class CategoryClickListener implements View.OnClickListener {
        private final SearchOptionsActivity activity;

        CategoryClickListener(SearchOptionsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            StrokedCheckbox box = (StrokedCheckbox) v;
            // The box text is the category name set in onCreate, so it matches the stored entries.
            String category = box.getText().toString();
            if (box.isChecked()) {
                activity.categoryFilter.add(category);
            } else {
                activity.categoryFilter.remove(category);
            }
        }
    }

    /** Records which search provider the user switched on or off. */
    static class ProviderCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        ProviderCheckedChangeListener(SearchOptionsActivity activity) {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The switch's label becomes the event action and the new state the event label.
            Analytics.trackEvent("Search options", buttonView.getText().toString(), isChecked ? "enabled" : "disabled");
        }
    }

    /** Yes to leaving Trenitalia off: saves without asking again. */
    static class DisableTrenitaliaClickListener implements DialogInterface.OnClickListener {
        private final SearchOptionsActivity activity;

        DisableTrenitaliaClickListener(SearchOptionsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cleared before calling again, otherwise saveOptions would show the same dialog once
            // more.
            activity.showTrenitaliaWarning = false;
            activity.saveOptions();
        }
    }
}
