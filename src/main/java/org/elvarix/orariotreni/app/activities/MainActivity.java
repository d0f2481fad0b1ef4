/*
 * Hosts the app's navigation drawer and swaps screen fragments into one container according to the
 * numeric id of the chosen drawer entry. refreshMenu rebuilds the drawer from login and PRO state,
 * and selectMenuItem marks an id in the adapter. showFragment then builds the matching fragment,
 * tags it with that id and commits it, so a back-stack change can re-mark the drawer from
 * whichever fragment is now shown. onCreate also picks the first screen from intent extras or a
 * saved preference, throttles an update check through loader 0, restores purchases, and asks a
 * separate unlock app for a licence, which may start a one-time data import through loader 2.
 * Static helper classes hold the activity and carry its loader, dialog, billing and delayed
 * callbacks.
 */
package org.elvarix.orariotreni.app.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.common.util.helpers.Analytics;

import org.elvarix.appbackend.client.BackendSession;
import org.elvarix.appbackend.client.model.BackendUser;
import org.elvarix.orariotreni.app.App;
import org.elvarix.orariotreni.app.adapters.DrawerItem;
import org.elvarix.orariotreni.app.adapters.MenuAdapter;
import org.elvarix.orariotreni.app.billing.BillingHelper;
import org.elvarix.orariotreni.app.billing.BillingUpdateListener;
import org.elvarix.orariotreni.app.billing.UpdateListener;
import org.elvarix.orariotreni.app.changelog.ChangelogDialog;
import org.elvarix.orariotreni.app.dialogs.WelcomeDialog;
import org.elvarix.orariotreni.app.events.LoginChangedEvent;
import org.elvarix.orariotreni.app.pro.activities.AlarmsFragment;
import org.elvarix.orariotreni.app.pro.activities.ItaloFragment;
import org.elvarix.orariotreni.app.pro.activities.MainMapFragment;
import org.elvarix.orariotreni.app.pro.activities.MainOSMMapFragment;
import org.elvarix.orariotreni.app.pro.activities.StrikesFragment;
import org.elvarix.orariotreni.app.pro.activities.TicketsFragment;
import org.elvarix.orariotreni.app.pro.activities.TrenitaliaFragment;
import org.elvarix.orariotreni.app.pro.activities.TrenordFragment;
import org.elvarix.orariotreni.app.utils.AdBannerManager;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.utils.AvatarTransform;
import org.elvarix.orariotreni.model.AppData;
import org.elvarix.orm.UserStore;
import org.elvarix.treni_lite.R;

public class MainActivity extends ThemedActivity implements FragmentManager.OnBackStackChangedListener, AdapterView.OnItemClickListener {
    /**
     * Created once per activity instance and handed to the loader manager for loader 2, both when
     * a new import starts and when onCreate reconnects to an import still running.
     */
    private LoaderManager.LoaderCallbacks<Void> importLoaderCallbacks = new ImportLoaderCallbacks(this);
    /**
     * Callbacks for loader 0; onCreate only restarts that loader when at least 30 minutes have
     * passed since the last recorded update check.
     */
    private LoaderManager.LoaderCallbacks<AppData> updateLoaderCallbacks = new UpdateLoaderCallbacks(this);
    private ListView drawerList;
    /**
     * Inflated once and kept, because ListView.addHeaderView would add a second header each time
     * refreshMenu runs.
     */
    private View headerView;
    View drawerMenu;
    DrawerLayout drawerLayout;
    /**
     * Set when an intent extra chose the first screen; onPostCreate then leaves the drawer closed
     * even if the menu-open preference asks for it.
     */
    private boolean openedFromIntent;
    /**
     * Shared with ImportLoaderCallbacks, which dismisses it and resets it to null when the import
     * loader finishes or resets.
     */
    ProgressDialog progressDialog;
    /**
     * Created in onCreate with the billing key, then disposed of and cleared in onDestroy.
     */
    BillingHelper updateManager;
    AppPreferences prefs;
    UpdateListener updateListener = new BillingUpdateListener(this);

    /**
     * Rebuilds the whole drawer adapter from scratch. It is called on create, on every resume, on
     * login events and after PRO activation, so the entries always reflect the current PRO and
     * login state. The id that was selected is read first and set again on the new adapter, so a
     * rebuild does not lose the highlight.
     */
    final void refreshMenu() {
        if (headerView==null) {
            headerView = LayoutInflater.from(this).inflate(R.layout.header_menu, drawerList, false);
            // Passing false makes the header row unselectable, so onItemClick is not reached for
            // it. The header still takes list position 0, which is why every list position is
            // shifted by one elsewhere in this class.
            drawerList.addHeaderView(headerView, null, false);
        }

        MenuAdapter adapter;
        // On the first call the list has no adapter yet, so the selection falls back to 0, which
        // matches no drawer id.
        int selected = (getMenuAdapter() !=null ? getMenuAdapter().getSelectedId() : 0);
        BackendSession session = new BackendSession(this);
        BackendUser user = UserStore.of(BackendUser.class).get();

        // The profile block is shown only when the session is logged in and a stored user exists.
        // Otherwise the plain title is shown, even if only one of the two is present.
        if (session.isLoggedIn() && user!=null) {
            headerView.findViewById(R.id.tvTitle).setVisibility(View.GONE);
            headerView.findViewById(R.id.profileContainer).setVisibility(View.VISIBLE);
            TextView tvName = (TextView) headerView.findViewById(R.id.tvName);
            tvName.setText(user.name);

            TextView tvEmail = (TextView) headerView.findViewById(R.id.tvEmail);
            tvEmail.setText(user.email);
            // The e-mail row collapses for a null or empty address rather than leaving a blank
            // line.
            tvEmail.setVisibility(user.email!=null && !user.email.isEmpty() ? View.VISIBLE : View.GONE);

            ImageView ivAvatar = (ImageView) headerView.findViewById(R.id.ivAvatar);
            // Picasso shows the default avatar while loading and also if the download fails. With
            // no URL at all, the default is set directly.
            if (user.avatarUrl!=null && !user.avatarUrl.isEmpty()) {
                Picasso.with(this)
                        .load(user.avatarUrl)
                        .transform(new AvatarTransform(this, "me", false))
                        .error(R.drawable.default_avatar)
                        .placeholder(R.drawable.default_avatar)
                        .into(ivAvatar);
            } else ivAvatar.setImageResource(R.drawable.default_avatar);
        } else {
            headerView.findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.profileContainer).setVisibility(View.GONE);
        }

        // Ids are fixed numbers that showFragment's switch maps to screens, so any new entry needs
        // a matching case there.
        adapter = new MenuAdapter(this);
        adapter.add(new DrawerItem(1, getString(R.string.menu_search_timetable), R.drawable.ic_search, false, false));
        adapter.add(new DrawerItem(2, getString(R.string.menu_saved_timetables), R.drawable.ic_save, false, false));
        adapter.add(new DrawerItem(3, getString(R.string.menu_search_train), R.drawable.ic_train, false, false));
        // Read once, so every flag below is built from the same PRO state.
        boolean is_pro = Analytics.isPro();
        adapter.add(new DrawerItem(4, getString(R.string.menu_search_station), R.drawable.ic_station, false, false));
        // For entries 5, 14, 6 and 7 the last flag is !is_pro. These are the same ids for which
        // showFragment substitutes a GoProFragment when the user is not PRO.
        adapter.add(new DrawerItem(5, getString(R.string.menu_tickets), R.drawable.ic_ticket, false, !is_pro));
        // News becomes a parent entry only for PRO users, with the child ids 10 to 13. For others
        // it has no children, so a click runs showFragment(14), which shows the GoProFragment.
        DrawerItem news = new DrawerItem(14, getString(R.string.news), R.drawable.ic_news, false, !is_pro);
        if (is_pro) {
            news.addChild(new DrawerItem(10, getString(R.string.strikes), 0, false, false));
            news.addChild(new DrawerItem(11, "Trenitalia", 0, false, false));
            news.addChild(new DrawerItem(12, "Trenord", 0, false, false));
            news.addChild(new DrawerItem(13, "Italo", 0, false, false));
        }
        adapter.add(news);
        adapter.add(new DrawerItem(6, getString(R.string.menu_main_map), R.drawable.ic_map, false, !is_pro));
        adapter.add(new DrawerItem(7, getString(R.string.menu_alarms), R.drawable.ic_alarms, false, !is_pro));
        adapter.add(new DrawerItem(8, getString(R.string.menu_settings), R.drawable.ic_gear_40, true, false));
        adapter.add(new DrawerItem(9, getString(R.string.menu_contacts), R.drawable.ic_feedback_40, false, false));
        // The widget entry (17) is listed only for PRO users who lack the widget package. Entry
        // 15, added last, appears only for non-PRO users.
        if (Analytics.isPro() && !isWidgetInstalled()) {
            adapter.add(new DrawerItem(17, getString(R.string.menu_widgets), R.drawable.ic_home, false, false));
        }
        adapter.add(new DrawerItem(16, getString(R.string.menu_changelog), R.drawable.ic_changelog, false, false));
        if (!Analytics.isPro()) adapter.add(new DrawerItem(15, getString(R.string.pro_ad_title), R.drawable.ic_shop, false, false));
        // Restores the id read before the rebuild. If that entry no longer exists, for example 15
        // after going PRO, nothing matches.
        adapter.setSelected(selected);
        drawerList.setAdapter(adapter);
    }

    /**
     * addHeaderView makes ListView wrap the adapter in a HeaderViewListAdapter, so the MenuAdapter
     * must be unwrapped before its selection methods can be used.
     */
    private MenuAdapter getMenuAdapter() {
        if (drawerList.getAdapter() instanceof HeaderViewListAdapter)
            return (MenuAdapter) ((HeaderViewListAdapter) drawerList.getAdapter()).getWrappedAdapter();
        return (MenuAdapter) drawerList.getAdapter();
    }

    /**
     * Returns false when the id is already selected; onItemClick relies on that so that tapping
     * the current entry does not reload its screen.
     */
    private boolean selectMenuItem(int id) {
        MenuAdapter adapter = getMenuAdapter();
        if (id==adapter.getSelectedId()) return false;
        // items that only trigger an action are never marked as selected
        if (id!=15 && id!=16 && id!=17) adapter.setSelected(id);
        return true;
    }

    /**
     * Maps a drawer id to an action. Most ids build a fragment that is committed below. Ids 15 and
     * 17 perform an action and return early. Id 16 and id 14 for PRO users leave the fragment
     * null, so nothing in the container changes.
     */
    private void showFragment(int id) {
        Fragment fragment = null;
        // Any exception while building a fragment is printed, and the fragment stays null, so the
        // current screen stays in place.
        try {
            switch (id) {
                case 1: fragment = new TimetableFragment(); break;
                case 2: fragment = new SavedTimetablesFragment(); break;
                case 3: fragment = new SearchTrainFragment(); break;
                case 4: fragment = new StationPickerFragment(); break;
                case 5:
                    // Without PRO, each paid entry shows a GoProFragment built from that entry's
                    // title and description strings instead of the real screen.
                    if (!Analytics.isPro()) {
                        fragment = GoProFragment.newInstance(R.string.menu_tickets, R.string.description_tickets);
                    } else fragment = new TicketsFragment();
                    break;
                case 6:
                    if (!Analytics.isPro()) {
                        fragment = GoProFragment.newInstance(R.string.menu_main_map, R.string.description_map);
                    } else {
                        // The isPro test repeats the else condition, so only the useOsmMap
                        // preference chooses between the two map fragments.
                        fragment = (Analytics.isPro() && prefs.useOsmMap.get() ?
                                new MainOSMMapFragment() : new MainMapFragment());
                    }
                    break;
                case 7:
                    if (!Analytics.isPro()) {
                        fragment = GoProFragment.newInstance(R.string.menu_alarms, R.string.description_alarms);
                    } else fragment = new AlarmsFragment();
                    break;
                case 8: fragment = new SettingsFragment(); break;
                case 9: fragment = new ContactsFragment(); break;
                case 10: fragment = new StrikesFragment(); break;
                case 11: fragment = new TrenitaliaFragment(); break;
                case 12: fragment = new TrenordFragment(); break;
                case 13: fragment = new ItaloFragment(); break;
                case 14:
                    if (!Analytics.isPro()) fragment = GoProFragment.newInstance(R.string.news, R.string.description_news);
                    break;
                case 15:
                    Analytics.trackEvent("Premium", "Go PRO", "menu");
                    // If no app can handle the view intent, the exception is swallowed and nothing
                    // happens.
                    try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.fswidget&referrer=utm_source%3Dorario_treni_lite"))); } catch (Exception ignore) { }
                    return;
                // Shows the changelog dialog over the current screen; the null fragment leaves the
                // container as it is.
                case 16:
                    ChangelogDialog.show(this);
                    break;
                // Offers the widget when it is missing; otherwise it only shows a message. It
                // returns early like id 15.
                case 17:
                    if (!isWidgetInstalled()) {
                        AdBannerManager.showWidgetAd(this);
                    } else Analytics.showMessage(this, 0, R.string.widget_installed, null);
                    return;
            }
        } catch (Exception e) {
            // Only the stack trace is printed; control continues with fragment still null.
            e.printStackTrace();
        }

        if (fragment!=null) {
            Bundle args;
            // Arguments already set by GoProFragment.newInstance are kept, and only the id is
            // added to them.
            if (fragment.getArguments()!=null) args = fragment.getArguments();
            else args = new Bundle();
            // onBackStackChanged reads this "id" back from whichever fragment is in the container
            // to re-mark the drawer after back navigation.
            args.putInt("id", id);
            fragment.setArguments(args);
            // The first fragment placed into an empty container skips the back stack, so pressing
            // back on it leaves the activity instead of revealing an empty container.
            if (getSupportFragmentManager().findFragmentById(R.id.container) == null)
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
            else {
                // commitAllowingStateLoss lets the transaction go through even after the state has
                // been saved, for example when a dialog callback fires late; such a change may be
                // lost if the activity is restored.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment);
                // In two-pane mode screens replace each other without history, and back is handled
                // by onBackPressed through the drawer instead.
                if (!prefs.isTwoPane()) transaction.addToBackStack("main");
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, which gives the
     * false result.
     */
    private boolean isWidgetInstalled() {
        try {
            getPackageManager().getApplicationInfo("com.example.orariotreni.widget", 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignore) { }
        return false;
    }

    /**
     * Unlike a drawer click, this calls showFragment even when the id is already selected, because
     * the result of selectMenuItem is ignored.
     */
    public final void navigateTo(int id) {
        selectMenuItem(id);
        showFragment(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10002) {
            if (resultCode == RESULT_OK) refreshMenu();
        }
        // onActivityResult runs before onResume, so this activity, unregistered from the bus since
        // onPause, does not receive its own login event. The refreshMenu in onResume covers it
        // instead.
        if (requestCode == 12345 && resultCode == RESULT_OK) {
            App.getBus().post(new LoginChangedEvent());
            // A successful activation shows a message whose action is ProActivatedCallback. A
            // failed one shows a plain message.
            if (SettingsFragment.activatePro(this, (BackendUser) data.getSerializableExtra("user")))
                Analytics.showMessageWithAction(this, R.string.pro_version_activated, new ProActivatedCallback(this));
            else Analytics.showMessage(this, 0, R.string.pro_version_not_activated, null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // In two-pane mode back toggles toward an open drawer: with the drawer open it finishes
        // the activity, otherwise it opens the drawer.
        if (prefs.isTwoPane()) {
            if (drawerLayout.isDrawerOpen(drawerMenu)) finish();
            else drawerLayout.openDrawer(drawerMenu);
        } else {
            // In single-pane mode back first closes an open drawer and only then pops the back
            // stack or leaves.
            if (drawerLayout.isDrawerOpen(drawerMenu)) drawerLayout.closeDrawers();
            else super.onBackPressed();
        }
    }

    @Override
    public void onBackStackChanged() {
        // Re-marks the drawer entry belonging to the fragment now in the container, using the id
        // that showFragment stored in its arguments.
        selectMenuItem(getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getInt("id"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_drawer);
        toolbar.setNavigationContentDescription(R.string.main_menu);

        prefs = AppPreferences.getInstance(this);
        drawerList = (ListView) findViewById(R.id.drawerList);
        drawerMenu = findViewById(R.id.drawerMenu);
        // Posting defers the drawer check until the view is attached. By then drawerLayout, which
        // is assigned further down in this method, is set.
        drawerMenu.post(new OpenDrawerRunnable(this));

        // The adapter must exist before the startup selection below, which reads items from it.
        refreshMenu();
        drawerList.setOnItemClickListener(this);
        drawerList.setDrawSelectorOnTop(true);

        // On a fresh start intent extras take priority in the order tickets, trains, strikes.
        // After recreation only the saved selection is restored, and the container fragment is
        // left to the fragment manager.
        if (savedInstanceState==null) {
            if (getIntent().getBooleanExtra("tickets", false)) {
                selectMenuItem(5);
                showFragment(5);
                openedFromIntent = true;
            } else if (getIntent().getBooleanExtra("showTrains", false)) {
                selectMenuItem(3);
                showFragment(3);
                openedFromIntent = true;
            } else if (getIntent().getBooleanExtra("showStrikes", false)) {
                selectMenuItem(10);
                showFragment(10);
                openedFromIntent = true;
            } else {
                int startupIndex = prefs.getInt("startup_fragment", 0);
                // Position startupIndex + 1 skips the header row. For example, a stored index of 0
                // reads position 1, the search timetable entry with id 1.
                selectMenuItem(((DrawerItem)drawerList.getItemAtPosition(startupIndex + 1)).id);
                showFragment(((DrawerItem)drawerList.getItemAtPosition(startupIndex + 1)).id);
            }
        } else selectMenuItem(savedInstanceState.getInt("menu_selected"));

        // drawerLayout is assigned only here, after refreshMenu and the startup fragment, so none
        // of those steps may touch it.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerLayout.setFocusableInTouchMode(false);

        // Registered after the first fragment is placed, so the initial commit does not trigger
        // onBackStackChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        AppPreferences prefs = AppPreferences.getInstance(this);
        long last = prefs.getLong("updates_last_check", 0);
        // The threshold 1000*60*30 is 1,800,000 ms, or 30 minutes. The time is stored before the
        // loader starts, so a failed check also waits a full interval.
        if (System.currentTimeMillis() - last >= 1000*60*30) { //30min
            prefs.putLong("updates_last_check", System.currentTimeMillis());
            getSupportLoaderManager().restartLoader(0, null, updateLoaderCallbacks); //query for updates
        }

        // The flag is cleared at once, so the drawer is shown only on the very first launch. The
        // one-second delay lets the layout settle first.
        if (this.prefs.getBoolean("first_run", true)) {
            this.prefs.putBoolean("first_run", false);
            (new Handler()).postDelayed(new FirstRunRunnable(this), 1000);
        }

        // SyncCallback extends the billing listener so that a licence restored here also refreshes
        // the drawer.
        updateManager = new BillingHelper(this, Analytics.getBillingKey());
        updateManager.setListener(new SyncCallback(this));

        // An existing loader 2 means an import outlived a recreation. The dialog is shown again,
        // and initLoader reattaches the callbacks without restarting the work.
        if (getSupportLoaderManager().getLoader(2) != null) {
            progressDialog = ProgressDialog.show(this,
                    getString(R.string.importing_data),
                    getString(R.string.loading));
            getSupportLoaderManager().initLoader(2, null, importLoaderCallbacks);
        }

        String status = Analytics.getLicense(this);
        // A PRO state that came from the unlock app's licence is passed to Analytics.unlockPro and
        // then refreshed when the widget package or its licence is missing.
        if (Analytics.isPro() && status.equals("unlock") && (
                !Analytics.isPackageInstalled(this, "com.example.fswidget") ||
                !Analytics.hasWidgetLicense(this))
            ) {
            Analytics.unlockPro(this);
            Analytics.refreshProState(getApplicationContext());
        } else if (!Analytics.isPro()) try {
            // ask the separate unlock app for its license state
            Cursor cursor = getContentResolver().query(Uri.parse("content://com.example.orariotreni.unlock.provider/license"), null, null, null, null);
            // A null cursor, meaning the provider is absent, or an empty one leaves the app
            // non-PRO without any message.
            if (cursor!=null) {
                if (cursor.moveToNext()) {
                    status = cursor.getString(cursor.getColumnIndex("status"));
                    boolean export = cursor.getInt(cursor.getColumnIndex("export"))!=0;
                    // Any status other than "licensed" leads to the retry dialog. "licensed"
                    // stores the licence locally so that later starts skip this query.
                    if (status.equals("licensed")) {
                        Analytics.saveLicense(this, "unlock");
                        Analytics.refreshProState(getApplicationContext());
                        Toast.makeText(this, R.string.pro_version_activated, Toast.LENGTH_LONG).show();
                        // The import runs at most once: the imported_from_pro flag is set as soon
                        // as the loader is started, and it is never cleared here.
                        if (export && !this.prefs.getBoolean("imported_from_pro", false)) {
                            progressDialog = ProgressDialog.show(this,
                                    getString(R.string.importing_data),
                                    getString(R.string.loading));
                            getSupportLoaderManager().restartLoader(2, null, importLoaderCallbacks);
                            this.prefs.putBoolean("imported_from_pro", true);
                        }
                    } else {
                        // Not cancelable, so the user must pick yes, which reruns the check
                        // through a recreation, or no, which keeps the app non-PRO.
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.pro_check_license)
                                .setPositiveButton(android.R.string.yes, new LicenseRetryListener(this))
                                .setNegativeButton(android.R.string.no, null)
                                .setCancelable(false)
                                .show();
                    }
                }
                cursor.close();
            }
        } catch (Throwable t) {
            // Any Throwable from the provider query is caught, so a licence check failure never
            // stops the activity from starting. It is printed and reported to the crash reporter.
            t.printStackTrace();
            com.reporting.crash.CrashReporter.logException(t);
        }

        String version = this.prefs.getString("app_version", "");
        // Runs once per change between the stored version string and the one in the code. It
        // resets opensToRate to 10 and stores the new version.
        if (!version.equals("8.9.1")) {
            this.prefs.opensToRate.set(10);
            this.prefs.putString("app_version", "8.9.1");
            // An empty stored version means a fresh install, which gets the welcome dialog if it
            // was not already seen; an upgrade gets the changelog instead.
            if (version.length()==0) {
                if (!Analytics.hasSeenWelcome(this)) WelcomeDialog.show(this);
            } else ChangelogDialog.show(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the field after dispose stops a second dispose if onDestroy is reached again.
        if (updateManager!=null) { updateManager.dispose(); updateManager = null; }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row view's tag carries its DrawerItem; a null tag ends the click without any effect.
        DrawerItem item = (DrawerItem) view.getTag();
        if (item!=null) {
            if (item.children!=null) {
                // Parent entries expand or collapse instead of navigating. position - 1 converts
                // the list position to an adapter index past the header.
                getMenuAdapter().toggleExpanded(position - 1);
            } else {
                // The drawer closes even when the entry was already selected and nothing new is
                // shown.
                if (selectMenuItem(item.id))
                    showFragment(item.id);
                drawerLayout.closeDrawers();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the drawer, and the event is consumed.
        if (keyCode==KeyEvent.KEYCODE_MENU) {
            if (drawerLayout.isDrawerOpen(drawerMenu)) drawerLayout.closeDrawer(drawerMenu);
            else drawerLayout.openDrawer(drawerMenu);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Called by the event bus only while the activity is registered, which is between onResume and
     * onPause.
     */
    @Subscribe public void onLoginChanged(LoginChangedEvent event) {
        refreshMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item, the navigation icon, toggles the drawer the same way as the menu key.
            case android.R.id.home: {
                if (drawerLayout.isDrawerOpen(drawerMenu)) drawerLayout.closeDrawer(drawerMenu);
                else drawerLayout.openDrawer(drawerMenu);
                return true;
            }
            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // The bus throws IllegalArgumentException when an object that is not registered is
        // unregistered, so that case is only logged.
        try { App.getBus().unregister(this); } catch (IllegalArgumentException e) { e.printStackTrace(); }
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The menu-open preference is honoured only on a fresh start that was not aimed at a
        // screen by intent extras.
        if (savedInstanceState==null && prefs.isMenuOpen() && !openedFromIntent) drawerLayout.openDrawer(drawerMenu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the drawer on every return, so PRO or login changes made in other screens show
        // up. It happens before bus registration, so the refresh does not depend on missed events.
        refreshMenu();
        App.getBus().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate when the activity is recreated, to mark the same drawer entry
        // again.
        outState.putInt("menu_selected", getMenuAdapter().getSelectedId());
        super.onSaveInstanceState(outState);
    }

    /** Loader 2: imports the PRO app's data, then closes the progress dialog. */
    static class ImportLoaderCallbacks implements LoaderManager.LoaderCallbacks<Void> {
        private final MainActivity activity;

        ImportLoaderCallbacks(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            return new ImportLoader(activity);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            dismissProgress();
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
            dismissProgress();
        }

        /**
         * Shared by both callbacks, so the dialog closes whether the import finishes or the loader
         * is reset.
         */
        private void dismissProgress() {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
            // Cleared even when the dialog was not showing, so a later import check in onCreate
            // starts from a null field.
            activity.progressDialog = null;
        }
    }

    /** Loader 0: offers the newer version the update check found, with what it brings. */
    static class UpdateLoaderCallbacks implements LoaderManager.LoaderCallbacks<AppData> {
        private final MainActivity activity;
        private AlertDialog dialog;

        UpdateLoaderCallbacks(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public Loader<AppData> onCreateLoader(int id, Bundle args) {
            return new UpdateLoader(activity);
        }

        @Override
        public void onLoadFinished(Loader<AppData> loader, final AppData data) {
            // A null result means no update to offer. A finishing activity would have no window to
            // show the dialog on.
            if (data == null || activity.isFinishing()) return;
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.update_available, data.latestVersion))
                    .setMessage(data.message)
                    .setPositiveButton(R.string.update, (d, which) -> {
                        // Exceptions from opening the update URL, such as no app able to view it,
                        // are ignored.
                        try { activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.url))); } catch (Exception ignore) { }
                    })
                    .setNegativeButton(R.string.later, null)
                    .show();
        }

        @Override
        public void onLoaderReset(Loader<AppData> loader) {
            // The dialog is kept in a field so that a loader reset can close it if it is still
            // open.
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        }
    }

    /** On wide screens the drawer stands open beside the screen once laid out. */
    static class OpenDrawerRunnable implements Runnable {
        private final MainActivity activity;

        OpenDrawerRunnable(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Opens the drawer only in two-pane mode; in single-pane mode onPostCreate and
            // FirstRunRunnable decide.
            if (activity.prefs.isTwoPane()) activity.drawerLayout.openDrawer(activity.drawerMenu);
        }
    }

    /** The first start shows the drawer, so that the user finds the app's screens. */
    static class FirstRunRunnable implements Runnable {
        private final MainActivity activity;

        FirstRunRunnable(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The one-second delay can outlast the activity, so a finishing activity is skipped.
            if (!activity.isFinishing()) activity.drawerLayout.openDrawer(activity.drawerMenu);
        }
    }

    /** The purchase restore at the start; a restored licence unlocks the drawer at once. */
    static class SyncCallback extends BillingUpdateListener {
        private final MainActivity activity;

        SyncCallback(MainActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void onPurchasesUpdated(int result, List<String> ownedProducts) {
            // PRO state is read before and after the base listener runs, so the message and the
            // drawer rebuild happen only on a change from non-PRO to PRO.
            boolean wasPro = Analytics.isPro();
            super.onPurchasesUpdated(result, ownedProducts);
            if (!wasPro && Analytics.isPro()) {
                Toast.makeText(activity, R.string.pro_version_activated, Toast.LENGTH_LONG).show();
                activity.refreshMenu();
            }
        }
    }

    /** After an account's PRO licence is in force: the drawer unlocks and the screen shown opens for real. */
    static class ProActivatedCallback implements DialogInterface.OnClickListener {
        private final MainActivity activity;

        ProActivatedCallback(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.refreshMenu();
            // Calls showFragment directly because the id is already selected, so a GoProFragment
            // on screen is replaced by the real screen.
            activity.showFragment(activity.getMenuAdapter().getSelectedId());
        }
    }

    /** Asks the unlock app again: the screen starts anew and repeats the licence check. */
    static class LicenseRetryListener implements DialogInterface.OnClickListener {
        private final MainActivity activity;

        LicenseRetryListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // After recreate, savedInstanceState is non-null, so the startup screen selection is
            // skipped while the licence query in onCreate runs again.
            activity.recreate();
        }
    }
}
