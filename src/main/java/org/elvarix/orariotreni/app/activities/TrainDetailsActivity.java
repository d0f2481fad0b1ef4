/*
 * Shows the details of one train as a route fragment, a social fragment and a map fragment. In
 * layouts with a pager these are tabs; otherwise the map sits in its own container. onCreate works
 * out which layout variant is in use from the views it finds, and adds the route and social
 * fragments once. showMapFragment creates the map fragment lazily: at once when there is no pager,
 * or when tab 2 is first selected. The activity is on the App bus only between onResume and
 * onPause, so comment counts reach onCommentsLoaded only while it is resumed. The ad banner
 * attached in onCreate follows the pause, resume and destroy lifecycle.
 */
package org.elvarix.orariotreni.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.squareup.otto.Subscribe;

import org.elvarix.orariotreni.app.App;
import org.elvarix.orariotreni.app.events.CommentsLoadedEvent;
import org.elvarix.orariotreni.app.db.StarredTrain;
import org.elvarix.orariotreni.app.utils.AdBannerManager;
import org.elvarix.orariotreni.app.utils.AdUnits;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.views.PageSelector;
import org.elvarix.treni_lite.R;
import app.common.util.helpers.Analytics;

public class TrainDetailsActivity extends ThemedActivity implements ViewPager.OnPageChangeListener, PageSelector {

    /**
     * The inverse of the user's map-hidden setting, read once in onCreate. It decides whether a
     * map fragment is ever created and whether the map menu item can appear.
     */
    private boolean hasMapView;
    /**
     * Non-null only in layouts that contain R.id.container. When present, the map starts hidden
     * and is swapped with this view from the options menu.
     */
    private View container;
    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Latest count from CommentsLoadedEvent. It is package-visible and stays zero until the first
     * event arrives.
     */
    int commentCount;
    private ViewGroup adContainer;
    private AdBannerManager adManager;
    private AppPreferences settings;

    /**
     * Passes only the starred train's id, under the "starredTrain" extra.
     */
    public static void start(Activity from, StarredTrain train, int requestCode) {
        Intent intent = new Intent(from, TrainDetailsActivity.class);
        intent.putExtra("starredTrain", train.id);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Creates a map fragment, places it in R.id.mapContainer and returns it. If any step throws,
     * it returns null instead: the exception is printed and sent to the crash reporter rather than
     * propagated.
     */
    private Fragment showMapFragment() {
        Fragment fragment = null;
        try {
            TrainRouteFragment route = (TrainRouteFragment) getSupportFragmentManager().findFragmentById(R.id.routeFragment);
            // The OSM fragment is used only when both the global OSM switch and the user's
            // useOsmMap preference are on; in every other case the Google Maps fragment is used.
            if (Analytics.canUseOsm() && settings.useOsmMap.get()) {
                fragment = new TrainMapOSMFragment();
            } else {
                fragment = new TrainMapFragment();
            }
            // Arguments start as a new Bundle copied from the activity's extras, so the intent
            // itself is not changed. The Train already loaded by the route fragment is added when
            // there is one, so the map fragment can read it from "train" in onCreate.
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            if (route != null && route.getTrain() != null) {
                args.putParcelable("train", route.getTrain());
            }
            fragment.setArguments(args);
            // commitAllowingStateLoss lets this run from a page-change callback even after state
            // has been saved. The cost is that the transaction is lost if the activity is then
            // recreated.
            getSupportFragmentManager().beginTransaction().replace(R.id.mapContainer, fragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            com.reporting.crash.CrashReporter.logException(e);
            fragment = null;
        }
        return fragment;
    }

    @Override
    public final void selectPage(int index) {
        pager.setCurrentItem(index);
    }

    /**
     * Otto subscriber; it is called only while registered, which is between onResume and onPause.
     */
    @Subscribe
    public void onCommentsLoaded(CommentsLoadedEvent event) {
        commentCount = event.getCount();
        // tabStrip is null in layouts without a pager. Otherwise the refresh makes the strip
        // re-read its tabs from the pager adapter.
        if(tabStrip!=null) {
            tabStrip.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_train_details);

        // The banner is attached first so that onPause, onResume and onDestroy can reach it
        // through adContainer.
        adManager = new AdBannerManager(this, null, AdUnits.BANNER);
        adContainer = (ViewGroup) findViewById(R.id.adContainer);
        adManager.attach(adContainer);

        settings = AppPreferences.getInstance(this);
        Intent intent = getIntent();
        container = findViewById(R.id.container);
        hasMapView = !settings.isMapHidden();

        // Layouts supply the pager as either R.id.pager or R.id.pagerWide. If neither exists,
        // pager stays null and the map is shown outside of tabs.
        pager = (ViewPager) findViewById(R.id.pager);
        if (pager == null) {
            pager = (ViewPager) findViewById(R.id.pagerWide);
        }
        if (pager != null) {
            pager.setAdapter(new TrainPagerAdapter(this, hasMapView));
            // Keeps up to 3 pages on each side of the current one alive, so tab fragments are not
            // torn down while swiping.
            pager.setOffscreenPageLimit(3);
            tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
            tabStrip.setViewPager(pager);
            tabStrip.setOnPageChangeListener(this);

            // The showComments extra makes the screen open on page 1 instead of page 0.
            if(intent.getBooleanExtra("showComments", false)) {
                pager.setCurrentItem(1);
            }
        }

        ViewGroup mapContainer = (ViewGroup) findViewById(R.id.mapContainer);
        if (mapContainer != null) {
            // Marks the map container's area as a transparent region for the window, as views
            // holding a SurfaceView need.
            mapContainer.requestTransparentRegion(mapContainer);
        }

        //on first launch we add both fragments
        if (savedInstanceState == null) {
            // Runs only on a fresh start. After recreation the fragment manager restores these
            // fragments itself, so adding them again would create duplicates.
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = new TrainRouteFragment();
            // The route fragment gets a copy of all extras plus the intent's data URI as a string
            // under "data". That value is null when the intent has no data.
            Bundle bundle = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            bundle.putString("data", intent.getDataString());
            fragment.setArguments(bundle);
            ft.replace(R.id.socialFragment, new TrainSocialFragment());
            ft.replace(R.id.routeFragment, fragment);
            ft.commitAllowingStateLoss();
            // Without a pager there is no tab-select event to create the map later, so it is
            // created now when the map is enabled.
            if (hasMapView && pager == null) {
                showMapFragment();
            }
        }

        // The map container starts hidden when the map is disabled or when the layout toggles it
        // against container. For example, with container present and the map enabled it stays GONE
        // until the map menu item is pressed.
        if (!hasMapView || container != null) {
            if(mapContainer!=null) {
                mapContainer.setVisibility(View.GONE);
            }
        }

        Analytics.trackScreen("Train Details");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.train_details, menu);
        // The toggle item is shown only in the toggling layout and only when the map is enabled.
        menu.findItem(R.id.map).setVisible(container != null && hasMapView);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (adManager != null) {
            AdBannerManager.destroy(adContainer);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.map:
                View mapContainer = findViewById(R.id.mapContainer);
                // showMap is true when the map is currently hidden. Pressing the item swaps the
                // two views, so GONE map with VISIBLE container becomes VISIBLE map with GONE
                // container, and back again.
                boolean showMap = mapContainer.getVisibility() != View.VISIBLE;

                //toggles between the route container and the map
                container.setVisibility(showMap ? View.GONE : View.VISIBLE);
                mapContainer.setVisibility(showMap ? View.VISIBLE : View.GONE);
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                // If the intent carries an action, MainActivity is brought up with CLEAR_TOP
                // before this activity finishes. Otherwise the activity just finishes.
                if (getIntent().getAction() != null) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page 2 holds the map. Its fragment is created the first time that page is selected, and
        // not again while one is present in mapContainer.
        if (position == 2) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment mapFragment = fm.findFragmentById(R.id.mapContainer);
            if (mapFragment == null) {
                showMapFragment();
            }
        }
    }

    @Override
    public void onPause() {
        // Bus errors are swallowed so that pausing always reaches the ad pause and super.onPause.
        try {
            App.getBus().unregister(this);
        } catch (Exception e) {
        }
        if (adManager != null) {
            AdBannerManager.pause(adContainer);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration comes after super.onResume, so events are delivered only once the activity
        // is resumed. Failures are ignored.
        try {
            App.getBus().register(this);
        } catch (Exception e) {
        }
        if (adManager != null) {
            AdBannerManager.resume(adContainer);
        }
    }
}
