/*
 * Shows the app's settings screen: onCreateView builds the switches, spinners and buttons,
 * loadSettings fills them from AppPreferences, and one listener object per control writes each
 * user change back. The switch listeners share the updating flag. loadSettings sets it while it
 * puts stored values in, so those values are not saved again. All spinners report to
 * onItemSelected, which picks the preference by spinner. Nested click listeners handle the master
 * password over stored accounts and payment methods, backup export and import, and login through
 * the backend; the login result returns in onActivityResult and may turn on the pro licence.
 */
package org.elvarix.orariotreni.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.elvarix.appbackend.client.BackendSession;
import org.elvarix.appbackend.client.LoginActivity;
import org.elvarix.appbackend.client.model.BackendUser;
import org.elvarix.orariotreni.adapters.TitledSpinnerAdapter;
import org.elvarix.orariotreni.app.App;
import org.elvarix.orariotreni.app.data.Backup;
import org.elvarix.orariotreni.app.data.BackupMetadata;
import org.elvarix.orariotreni.app.db.Accounts;
import org.elvarix.orariotreni.app.db.PaymentMethods;
import org.elvarix.orariotreni.app.dialogs.ConfirmDialog;
import org.elvarix.orariotreni.app.dialogs.DialogCallback;
import org.elvarix.orariotreni.app.events.LoginChangedEvent;
import org.elvarix.orariotreni.app.screens.settings.LegalActivity;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.common.ThemeOptions;
import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.db.PaymentMethod;
import org.elvarix.treni_lite.R;
import app.common.util.helpers.Analytics;

public class SettingsFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Shared preference store, fetched in onCreate; every listener reads and writes through it.
     */
    AppPreferences settings;
    /**
     * True only while loadSettings runs; SwitchListener skips saving then, because setChecked
     * calls the switch listeners just as a user tap does.
     */
    boolean updating;
    private SwitchCompat keyboardPickerSwitch;
    private SwitchCompat menuBackSwitch;
    private SwitchCompat menuOpenSwitch;
    private SwitchCompat orientationSwitch;
    private SwitchCompat mapsSwitch;
    private SwitchCompat syncTicketsSwitch;
    private SwitchCompat citymapperSwitch;
    private SwitchCompat strikesSwitch;
    SwitchCompat styledMapsSwitch;
    private SwitchCompat osmMapsSwitch;
    SwitchCompat downloadTicketsSwitch;
    private Spinner themeSpinner;
    private Spinner locationSpinner;
    private Spinner rowTypeSpinner;
    private Spinner searchNowSpinner;
    private SwitchCompat serviceSwitch;
    private TextView loginLogoutView;
    private TextView encryptionView;
    private Spinner startupSpinner;
    private TextView exportBackupView;
    private TextView importBackupView;
    private TextView removeEncryptionView;
    private View removeEncryptionSeparator;

    /**
     * One listener object per switch, each holding this fragment; they are attached in
     * onCreateView before loadSettings sets the values.
     */
    private CompoundButton.OnCheckedChangeListener mapsListener = new MapsSwitchListener(this);
    private CompoundButton.OnCheckedChangeListener osmMapsListener = new OsmMapsListener(this);
    private CompoundButton.OnCheckedChangeListener styledMapsListener = new StyledMapsListener(this);
    private CompoundButton.OnCheckedChangeListener keyboardPickerListener = new KeyboardPickerListener(this);
    private CompoundButton.OnCheckedChangeListener orientationListener = new OrientationListener(this);
    private CompoundButton.OnCheckedChangeListener menuBackListener = new MenuBackListener(this);
    private CompoundButton.OnCheckedChangeListener serviceListener = new ServiceNotifyListener(this);
    private CompoundButton.OnCheckedChangeListener strikesListener = new StrikesNotifyListener(this);
    private CompoundButton.OnCheckedChangeListener menuOpenListener = new MenuOpenListener(this);
    private CompoundButton.OnCheckedChangeListener citymapperListener = new CitymapperListener(this);
    private CompoundButton.OnCheckedChangeListener downloadTicketsListener = new DownloadTicketsListener(this);
    private CompoundButton.OnCheckedChangeListener syncTicketsListener = new SyncTicketsListener(this);

    /**
     * encryptionClickListener serves six buttons and tells them apart by view id.
     */
    private View.OnClickListener encryptionClickListener = new EncryptionClickListener(this);
    private View.OnClickListener exportBackupListener = new ExportBackupListener(this);
    private View.OnClickListener importBackupListener = new ImportBackupListener(this);
    private View.OnClickListener loginLogoutListener = new LoginLogoutListener(this);

    /**
     * Puts every stored value into its control and refreshes the encryption and login labels. The
     * updating flag covers the switches, but spinner selections may still reach onItemSelected,
     * which stores the same value back; the theme spinner's tag records the loaded position so
     * that no theme change is reported then.
     */
    private void loadSettings() {
        updating = true;

        boolean menuBack = settings.isMenuBack();
        menuBackSwitch.setChecked(menuBack);

        boolean menuOpen = settings.isMenuOpen();
        menuOpenSwitch.setChecked(menuOpen);

        boolean keyboardPicker = settings.isKeyboardPicker();
        keyboardPickerSwitch.setChecked(keyboardPicker);

        orientationSwitch.setChecked(settings.isOrientation());

        boolean maps = settings.isMaps();
        mapsSwitch.setChecked(maps);

        syncTicketsSwitch.setChecked(settings.isSyncTickets());
        citymapperSwitch.setChecked(settings.citymapperEnabled.get());
        downloadTicketsSwitch.setChecked(settings.isDownloadTickets());
        updateEncryptionViews();

        // The index, 0 to 3, follows the order of the startup list built in onCreateView; with
        // nothing stored the first entry is selected.
        int startupIndex = settings.getInt("startup_fragment", 0);
        startupSpinner.setSelection(startupIndex);
        themeSpinner.setSelection(settings.getTheme());
        // The tag keeps the loaded theme position so onItemSelected can ignore a selection equal
        // to it and react only to a real change.
        themeSpinner.setTag(themeSpinner.getSelectedItemPosition());
        // Default precision is 2; StationPickerFragment treats 3 as location turned off.
        locationSpinner.setSelection(settings.getInt("locationPrecision", 2));
        locationSpinner.setTag(locationSpinner.getSelectedItemPosition());
        rowTypeSpinner.setSelection(settings.getRowType());
        searchNowSpinner.setSelection(settings.getSearchNowType());

        boolean strikes = settings.getBoolean("strikes_notification", true);
        strikesSwitch.setChecked(strikes);
        // Only pro users can change the strikes switch; the stored value is shown either way.
        strikesSwitch.setEnabled(Analytics.isPro());

        osmMapsSwitch.setChecked(settings.useOsmMap.get());
        osmMapsSwitch.setEnabled(Analytics.isPro());
        styledMapsSwitch.setChecked(settings.styledMaps.get());
        // Styled maps stay changeable for non-pro users; for pro users they lock while OSM maps
        // are on. Example: a pro user with OSM on gives !true || !true = false. OsmMapsListener
        // applies the same rule on change, so the two expressions must agree.
        styledMapsSwitch.setEnabled(!Analytics.isPro() || !osmMapsSwitch.isChecked());

        boolean serviceMessages = settings.getBoolean("show_service_messages", true);
        serviceSwitch.setChecked(serviceMessages);

        // updating is cleared last, after every setChecked above, so no loaded value is saved.
        updateLoginButton();
        updating = false;
    }

    /**
     * Matches the Firebase topic subscription to the stored strikes flag, which defaults to true;
     * it is static and takes a context, so it can run without this screen.
     */
    public static void syncStrikesNotification(Context context) {
        if (AppPreferences.getInstance(context).getBoolean("strikes_notification", true)) {
            FirebaseMessaging.getInstance().subscribeToTopic("strikes");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("strikes");
        }
    }

    /**
     * Returns true only when the backend user is explicitly premium; a null premium flag counts as
     * not premium. On success it saves the account licence and puts it in force.
     */
    public static boolean activatePro(Context context, BackendUser user) {
        // premium is a boxed Boolean; the null check comes first so the unboxing cannot fail.
        if (user.premium != null && user.premium) {
            Analytics.saveLicense(context, "account");
            Analytics.refreshProState(context.getApplicationContext());
            return true;
        }
        return false;
    }

    final void updateEncryptionViews() {
        // A password counts as set when the stored check value is non-empty; changeKey and the
        // remove action store an empty string to mean none.
        boolean encryption = AppPreferences.getInstance(getActivity()).getEncryptionKey().length() > 0;
        encryptionView.setText(encryption ? R.string.disable_data_encryption : R.string.enable_data_encryption);
        // The remove-data button and its separator appear only while a password is set.
        removeEncryptionView.setVisibility(encryption ? View.VISIBLE : View.GONE);
        removeEncryptionSeparator.setVisibility(encryption ? View.VISIBLE : View.GONE);
    }

    /**
     * The label comes from BackendSession's stored login state and needs no network call.
     */
    final void updateLoginButton() {
        BackendSession client = new BackendSession(getActivity());
        boolean loggedIn = client.isLoggedIn();
        loginLogoutView.setText(loggedIn ? "Logout" : "Login");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ThemedActivity.setActivityTitle(getActivity(), R.string.menu_settings);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12345 is the request code LoginLogoutListener uses for the login screen. After a
        // successful login, the label and the subscribers to LoginChangedEvent are updated. If the
        // user is not yet pro, the "user" extra goes to activatePro, and the toast shows only when
        // that returns true.
        if (requestCode == 12345 && resultCode == Activity.RESULT_OK) {
            updateLoginButton();
            App.getBus().post(new LoginChangedEvent());
            if (!Analytics.isPro()) {
                BackendUser user = (BackendUser) data.getSerializableExtra("user");
                if (activatePro(getActivity(), user)) {
                    Toast.makeText(getActivity(), R.string.pro_version_activated, Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 12346 && resultCode == Activity.RESULT_OK) {
            // A successful result for request 12346 redraws all controls from the stored
            // preferences.
            loadSettings();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, which runs before onCreateView, so loadSettings at the end of
        // onCreateView finds it.
        settings = AppPreferences.getInstance(getActivity());
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, null);
        FragmentActivity context = getActivity();

        menuBackSwitch = (SwitchCompat) view.findViewById(R.id.cbMenuBack);
        menuBackSwitch.setOnCheckedChangeListener(menuBackListener);
        menuOpenSwitch = (SwitchCompat) view.findViewById(R.id.cbMenuOpen);
        menuOpenSwitch.setOnCheckedChangeListener(menuOpenListener);
        syncTicketsSwitch = (SwitchCompat) view.findViewById(R.id.cbSyncTickets);
        syncTicketsSwitch.setOnCheckedChangeListener(syncTicketsListener);
        downloadTicketsSwitch = (SwitchCompat) view.findViewById(R.id.cbDownloadTickets);
        downloadTicketsSwitch.setOnCheckedChangeListener(downloadTicketsListener);
        keyboardPickerSwitch = (SwitchCompat) view.findViewById(R.id.cbKeyboardPicker);
        keyboardPickerSwitch.setOnCheckedChangeListener(keyboardPickerListener);
        orientationSwitch = (SwitchCompat) view.findViewById(R.id.cbShowOrientation);
        orientationSwitch.setOnCheckedChangeListener(orientationListener);
        citymapperSwitch = (SwitchCompat) view.findViewById(R.id.cbCitymapper);
        citymapperSwitch.setOnCheckedChangeListener(citymapperListener);
        styledMapsSwitch = (SwitchCompat) view.findViewById(R.id.cbStyledMaps);
        styledMapsSwitch.setOnCheckedChangeListener(styledMapsListener);
        osmMapsSwitch = (SwitchCompat) view.findViewById(R.id.cbOSMMaps);
        osmMapsSwitch.setOnCheckedChangeListener(osmMapsListener);
        mapsSwitch = (SwitchCompat) view.findViewById(R.id.cbMaps);
        mapsSwitch.setOnCheckedChangeListener(mapsListener);

        // The encryption, remove, privacy, legal, accounts and payment-method buttons all share
        // encryptionClickListener, which branches on the clicked view's id.
        encryptionView = (TextView) view.findViewById(R.id.btEncryption);
        encryptionView.setOnClickListener(encryptionClickListener);
        removeEncryptionSeparator = view.findViewById(R.id.btRemoveEncryptionSeparator);
        removeEncryptionView = (TextView) view.findViewById(R.id.btRemoveEncryption);
        removeEncryptionView.setOnClickListener(encryptionClickListener);
        view.findViewById(R.id.btPrivacy).setOnClickListener(encryptionClickListener);
        view.findViewById(R.id.btLegalNotices).setOnClickListener(encryptionClickListener);
        view.findViewById(R.id.btAccounts).setOnClickListener(encryptionClickListener);
        view.findViewById(R.id.btPayMethods).setOnClickListener(encryptionClickListener);

        startupSpinner = (Spinner) view.findViewById(R.id.spStartup);
        // The order of these four entries is the stored startup_fragment index; reordering them
        // changes what saved values mean.
        List<String> items = new ArrayList<>(4);
        items.add(getString(R.string.menu_search_timetable));
        items.add(getString(R.string.menu_saved_timetables));
        items.add(getString(R.string.menu_search_train));
        items.add(getString(R.string.menu_search_station));
        TitledSpinnerAdapter<String> startupAdapter = new TitledSpinnerAdapter<>(context, R.string.startup_fragment, items);
        startupSpinner.setAdapter(startupAdapter);
        // This fragment listens to all five spinners; onItemSelected tells them apart by the
        // parent view.
        startupSpinner.setOnItemSelectedListener(this);

        themeSpinner = (Spinner) view.findViewById(R.id.spTheme);
        themeSpinner.setAdapter(new TitledSpinnerAdapter(context, R.string.theme, ThemeOptions.getOptions(context)));
        themeSpinner.setOnItemSelectedListener(this);

        locationSpinner = (Spinner) view.findViewById(R.id.spLocation);
        locationSpinner.setAdapter(new TitledSpinnerAdapter(context, R.string.location, getResources().getStringArray(R.array.location_options)));
        locationSpinner.setOnItemSelectedListener(this);

        rowTypeSpinner = (Spinner) view.findViewById(R.id.spRowType);
        rowTypeSpinner.setAdapter(new TitledSpinnerAdapter(context, R.string.solutionsRowType, getResources().getStringArray(R.array.solutionRowTypes)));
        rowTypeSpinner.setOnItemSelectedListener(this);

        searchNowSpinner = (Spinner) view.findViewById(R.id.spSearchNow);
        searchNowSpinner.setAdapter(new TitledSpinnerAdapter(context, R.string.searchNowType, getResources().getStringArray(R.array.searchNowTypes)));
        searchNowSpinner.setOnItemSelectedListener(this);

        strikesSwitch = (SwitchCompat) view.findViewById(R.id.cbNotifyStrikes);
        strikesSwitch.setOnCheckedChangeListener(strikesListener);

        // Below API 15 the strikes switch is hidden, though its listener is still attached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            strikesSwitch.setVisibility(View.GONE);
        }

        serviceSwitch = (SwitchCompat) view.findViewById(R.id.cbNotifyService);
        serviceSwitch.setOnCheckedChangeListener(serviceListener);

        exportBackupView = (TextView) view.findViewById(R.id.btExportBackup);
        exportBackupView.setOnClickListener(exportBackupListener);

        importBackupView = (TextView) view.findViewById(R.id.btImportBackup);
        importBackupView.setOnClickListener(importBackupListener);

        loginLogoutView = (TextView) view.findViewById(R.id.btLoginLogout);
        loginLogoutView.setOnClickListener(loginLogoutListener);

        ((TextView) view.findViewById(R.id.tvVersion)).setText("8.9.1\nRelease by Jordan Vale");
        // Runs last because it touches every control found above; called earlier, it would reach
        // unset fields.
        loadSettings();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each selection is stored as its position. The theme branch saves only on a real change:
        // if the stored theme is 1, loadSettings tags the spinner with 1, so a callback for
        // position 1 is skipped; picking 2 saves 2, retags the spinner with 2 and shows the
        // restart toast. The other spinners store whatever position arrives.
        if (parent == startupSpinner) {
            settings.putInt("startup_fragment", position);
        } else if (parent == themeSpinner && position != (Integer) parent.getTag()) {
            settings.putInt("theme", position);
            parent.setTag(position);
            Toast.makeText(getActivity(), R.string.restart_theme, Toast.LENGTH_LONG).show();
        } else if (parent == locationSpinner) {
            settings.putInt("locationPrecision", position);
        } else if (parent == rowTypeSpinner) {
            settings.setRowType(position);
        } else if (parent == searchNowSpinner) {
            settings.putInt("searchNowType", position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** A text field for a password. */
    static EditText passwordField(Context context) {
        EditText text = new EditText(context);
        // The password variation masks the typed characters.
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return text;
    }

    /** A settings switch: a user's change is stored; the values loadSettings puts in are not. */
    abstract static class SwitchListener implements CompoundButton.OnCheckedChangeListener {
        final SettingsFragment fragment;

        SwitchListener(SettingsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // save runs inside the change callback. When a save calls setChecked on another
            // switch, as SyncTicketsListener does, that switch's listener saves too, because
            // updating is false.
            if (!fragment.updating) {
                save(fragment.settings, isChecked);
            }
        }

        abstract void save(AppPreferences settings, boolean isChecked);
    }

    static class MapsSwitchListener extends SwitchListener {
        MapsSwitchListener(SettingsFragment fragment) {
            super(fragment);
        }

        @Override
        void save(AppPreferences settings, boolean isChecked) {
            settings.putBoolean("maps", isChecked);
        }
    }

    /** For pro users styled maps cannot be changed while OSM maps are on. */
    static class OsmMapsListener extends SwitchListener {
        OsmMapsListener(SettingsFragment fragment) {
            super(fragment);
        }

        @Override
        void save(AppPreferences settings, boolean isChecked) {
            settings.useOsmMap.set(isChecked);
            // Only a user change reaches this, since save is skipped during loadSettings;
            // loadSettings sets the initial enabled state itself.
            fragment.styledMapsSwitch.setEnabled(!Analytics.isPro() || !isChecked);
        }
    }

    static class StyledMapsListener extends SwitchListener {
        StyledMapsListener(SettingsFragment fragment) {
            super(fragment);
        }

        @Override
        void save(AppPreferences settings, boolean isChecked) {
            settings.styledMaps.set(isChecked);
        }
    }

    static class KeyboardPickerListener extends SwitchListener {
        KeyboardPickerListener(SettingsFragment fragment) {
            super(fragment);
        }

        @Override
        void save(AppPreferences settings, boolean isChecked) {
            settings.putBoolean("keyboard_picker", isChecked);
        }
    }

    static class OrientationListener extends SwitchListener {
        OrientationListener(SettingsFragment fragment) {
            super(fragment);
        }

        @Override
        void save(AppPreferences settings, boolean isChecked) {
            settings.putBoolean("show_orientation", isChecked);
        }
    }

    static class MenuBackListener extends SwitchListener {
        MenuBackListener(SettingsFragment fragment) {
            super(fragment);
        }

        @Override
        void save(AppPreferences settings, boolean isChecked) {
            settings.putBoolean("menu_back", isChecked);
        }
    }

    static class ServiceNotifyListener extends SwitchListener {
        ServiceNotifyListener(SettingsFragment fragment) {
            super(fragment);
        }

        @Override
        void save(AppPreferences settings, boolean isChecked) {
            settings.putBoolean("show_service_messages", isChecked);
        }
    }

    /** The strikes topic subscription follows the switch. */
    static class StrikesNotifyListener extends SwitchListener {
        StrikesNotifyListener(SettingsFragment fragment) {
            super(fragment);
        }

        @Override
        void save(AppPreferences settings, boolean isChecked) {
            settings.putBoolean("strikes_notification", isChecked);
            // The flag is stored first because syncStrikesNotification reads it back from the
            // preferences.
            syncStrikesNotification(fragment.getActivity());
        }
    }

    static class MenuOpenListener extends SwitchListener {
        MenuOpenListener(SettingsFragment fragment) {
            super(fragment);
        }

        @Override
        void save(AppPreferences settings, boolean isChecked) {
            settings.putBoolean("menu_open", isChecked);
        }
    }

    static class CitymapperListener extends SwitchListener {
        CitymapperListener(SettingsFragment fragment) {
            super(fragment);
        }

        @Override
        void save(AppPreferences settings, boolean isChecked) {
            settings.citymapperEnabled.set(isChecked);
        }
    }

    static class DownloadTicketsListener extends SwitchListener {
        DownloadTicketsListener(SettingsFragment fragment) {
            super(fragment);
        }

        @Override
        void save(AppPreferences settings, boolean isChecked) {
            settings.putBoolean("download_tickets", isChecked);
        }
    }

    /** Tickets are downloaded while they are synchronised: no sync, no download. */
    static class SyncTicketsListener extends SwitchListener {
        SyncTicketsListener(SettingsFragment fragment) {
            super(fragment);
        }

        @Override
        void save(AppPreferences settings, boolean isChecked) {
            settings.putBoolean("sync_tickets", isChecked);
            if (!isChecked) {
                // Example: with both switches on, turning sync off unchecks download, and
                // DownloadTicketsListener then stores download_tickets as false. Turning sync back
                // on leaves download off.
                fragment.downloadTicketsSwitch.setChecked(false);
            }
        }
    }

    /**
     * The master password that protects the stored accounts and payment methods (set, turned off,
     * or removed with the data it protects when forgotten), the lists of those, and the privacy
     * and legal pages.
     */
    static class EncryptionClickListener implements View.OnClickListener, DialogCallback {
        private final SettingsFragment fragment;
        /** The button waiting for the master password. */
        private int pendingId;

        EncryptionClickListener(SettingsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            final Context context = fragment.getActivity();
            // Encrypted means a non-empty stored check value.
            boolean encrypted = !fragment.settings.getEncryptionKey().isEmpty();
            int id = v.getId();
            // The privacy and legal pages open without any password check.
            if (id == R.id.btPrivacy) {
                // ACTION_VIEW hands the page address to whatever app handles web links.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy")));
            } else if (id == R.id.btLegalNotices) {
                LegalActivity.start(context);
            } else if (id == R.id.btRemoveEncryption) {
                // Removing needs no password. After a yes, every account and payment method is
                // deleted and the check value is cleared, so data protected by a forgotten
                // password is dropped with it.
                new AlertDialog.Builder(context).setMessage(R.string.remove_encryption_message)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            Accounts.deleteAccounts(context, Account.TYPE_ALL);
                            PaymentMethods.deleteMethods(context, PaymentMethod.TYPE_ALL);
                            fragment.settings.setEncryptionKey("");
                            fragment.updateEncryptionViews();
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            } else if (encrypted) {
                // turning the password off, or seeing the data, takes the password
                pendingId = id;
                // The chosen id is kept so that onKeyEntered, called by ConfirmDialog through
                // DialogCallback, knows which action to finish; both callbacks reset it to 0.
                new ConfirmDialog(context, this).show();
            } else if (id == R.id.btEncryption) {
                // No password is set yet, so the encryption button asks for a new one.
                final EditText password = passwordField(context);
                new AlertDialog.Builder(context).setTitle(R.string.master_password_title)
                        .setMessage(R.string.new_master_password_message).setView(password)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // An empty entry closes the dialog and changes nothing.
                            if (password.length() > 0) {
                                changeKey(context, null, password.getText().toString());
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).show();
            } else {
                // Without a password the accounts and payment-method lists load with a null key.
                showSaved(context, id, null);
            }
        }

        @Override
        public void onKeyEntered(String key) {
            Context context = fragment.getActivity();
            // The encryption button while a password is set means turning it off: the data is
            // re-keyed from the entered key to none.
            if (pendingId == R.id.btEncryption) {
                changeKey(context, key, null);
            } else {
                showSaved(context, pendingId, key);
            }
            pendingId = 0;
        }

        @Override
        public void onCancel() {
            pendingId = 0;
        }

        /** Encrypts the stored data under the new password (null: none) and keeps its check value. */
        private void changeKey(Context context, String oldPassword, String newPassword) {
            Accounts.changeKey(context, oldPassword, newPassword);
            PaymentMethods.changeKey(context, oldPassword, newPassword);
            // Only the check value of the new password is stored here; a null new password stores
            // the empty string, which marks encryption as off. The stored data is re-keyed before
            // this value changes.
            fragment.settings.setEncryptionKey(newPassword != null ? ConfirmDialog.checkValue(newPassword) : "");
            fragment.updateEncryptionViews();
        }

        /** The saved accounts (btAccounts) or payment methods; a tap on one offers to delete it. */
        private void showSaved(final Context context, final int id, final String key) {
            // Any id other than btAccounts shows payment methods.
            final boolean accounts = id == R.id.btAccounts;
            // key is null when no password is set; the loaders receive it to read the protected
            // data.
            final List<?> items = accounts ? Accounts.loadAccounts(context, Account.TYPE_ALL, key)
                    : PaymentMethods.loadMethods(context, PaymentMethod.TYPE_ALL, key);
            int title = accounts ? R.string.saved_accounts : R.string.saved_payment_methods;
            // An empty list shows a message instead of a dialog.
            if (items.isEmpty()) {
                Analytics.showMessage(context, title, R.string.nothing_saved, null);
                return;
            }
            String[] labels = new String[items.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = items.get(i).toString();
            }
            new AlertDialog.Builder(context).setTitle(title)
                    .setItems(labels, (dialog, which) -> {
                        final Object item = items.get(which);
                        new AlertDialog.Builder(context).setMessage(context.getString(R.string.delete_saved_item, item.toString()))
                                .setPositiveButton(android.R.string.yes, (d, w) -> {
                                    if (accounts) {
                                        Accounts.deleteAccount(context, (Account) item);
                                    } else {
                                        PaymentMethods.deleteMethod(context, (PaymentMethod) item);
                                    }
                                    // After a delete, the list is loaded and shown again with the
                                    // same id and key; deleting the last entry turns it into the
                                    // nothing-saved message.
                                    showSaved(context, id, key);
                                })
                                .setNegativeButton(android.R.string.no, null).show();
                    })
                    .setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    /** Writes the backup file and tells where it is. */
    static class ExportBackupListener implements View.OnClickListener {
        private final SettingsFragment fragment;

        ExportBackupListener(SettingsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            Context context = fragment.getActivity();
            // Export and import both use Backup.getFile, so an import reads the file an export
            // wrote.
            File file = Backup.getFile(context);
            try {
                Backup.export(context, file);
                Analytics.showMessage(context, R.string.backup, context.getString(R.string.backup_exported, file.getPath()), null);
            } catch (IOException e) {
                // Any I/O failure shows one generic message; the path appears only on success.
                Analytics.showMessage(context, R.string.backup, R.string.backup_failed, null);
            }
        }
    }

    /**
     * Puts the settings and data of the backup file in place of the current ones, after a
     * confirmation that also asks the backup's master password when it has one.
     */
    static class ImportBackupListener implements View.OnClickListener {
        private final SettingsFragment fragment;

        ImportBackupListener(SettingsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            final Context context = fragment.getActivity();
            final File file = Backup.getFile(context);
            BackupMetadata metadata;
            try {
                // Any IOException while reading the metadata is reported as not found, with the
                // file path, and the import stops.
                metadata = Backup.readMetadata(file);
            } catch (IOException e) {
                Analytics.showMessage(context, R.string.backup, context.getString(R.string.backup_not_found, file.getPath()), null);
                return;
            }
            // The password field exists only when the backup needs one; otherwise setView(null)
            // leaves the plain confirmation.
            final EditText password = metadata.needsPassword ? passwordField(context) : null;
            new AlertDialog.Builder(context).setTitle(R.string.backup)
                    .setMessage(metadata.needsPassword ? R.string.backup_import_password : R.string.backup_import_confirm)
                    .setView(password)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> restore(context, file, password != null ? password.getText().toString() : null))
                    .setNegativeButton(android.R.string.cancel, null).show();
        }

        private void restore(Context context, File file, String password) {
            try {
                // On true, loadSettings redraws every control from the restored preferences with
                // updating set, so the switch listeners do not write them back. On false, a wrong
                // master password is reported.
                if (Backup.restore(context, file, password)) {
                    fragment.loadSettings();
                    Toast.makeText(context, R.string.backup_imported, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.master_password_wrong, Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                Analytics.showMessage(context, R.string.backup, R.string.backup_failed, null);
            }
        }
    }

    /** Logs in through the login screen (its result comes back as 12345), or logs out. */
    static class LoginLogoutListener implements View.OnClickListener {
        private final SettingsFragment fragment;

        LoginLogoutListener(SettingsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            Context context = fragment.getActivity();
            BackendSession client = new BackendSession(context);
            if (client.isLoggedIn()) {
                // Logout is local and immediate: the label changes and LoginChangedEvent goes out,
                // as after a login.
                client.logout();
                fragment.updateLoginButton();
                App.getBus().post(new LoginChangedEvent());
            } else {
                // Started from the fragment, so the result arrives in this fragment's
                // onActivityResult under 12345.
                fragment.startActivityForResult(new Intent(context, LoginActivity.class), 12345);
            }
        }
    }
}
