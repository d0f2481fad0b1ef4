/*
 * Hosts SearchResultsFragment, added under the tag "searchResultsFragment" and given the launching
 * intent's extras as its arguments. It also hosts an ad container run by AdBannerManager for the
 * SEARCH_RESULTS unit. Banner results reach this activity as an ADsListener and are passed on to
 * the fragment, after which the banner is attached again. Pause, resume and destroy are forwarded
 * to the banner container.
 */
package org.elvarix.orariotreni.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import org.elvarix.orariotreni.app.utils.ADsListener;
import org.elvarix.orariotreni.app.utils.AdBannerManager;
import org.elvarix.orariotreni.app.utils.AdUnits;
import org.elvarix.orariotreni.net.model.BlaBlaCarBannerResult;
import org.elvarix.treni_lite.R;

public class SearchResultsActivity extends ThemedActivity implements ADsListener {
    private ViewGroup adContainer;
    private AdBannerManager adManager;

    @Override
    public final void onBannerResult(BlaBlaCarBannerResult result) {
        // Found by the tag given in onCreate. A missing fragment is null and fails the instanceof
        // test, so nothing is forwarded.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("searchResultsFragment");
        if (fragment instanceof ADsListener) {
            ((ADsListener) fragment).onBannerResult(result);
            // The banner is attached again only after the fragment has handled the result.
            adManager.attach(adContainer);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        adManager = new AdBannerManager(this, this, AdUnits.SEARCH_RESULTS);
        adContainer = (ViewGroup) findViewById(R.id.adContainer);
        adManager.attach(adContainer);
        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment main = new SearchResultsFragment();
            // The search parameters travel from the intent to the fragment as its arguments.
            main.setArguments(getIntent().getExtras());
            fm.beginTransaction().replace(R.id.fragmentContainer, main, "searchResultsFragment").commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        // The banner container is destroyed before the activity itself goes down.
        if (adManager != null) {
            AdBannerManager.destroy(adContainer);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adManager != null) {
            AdBannerManager.pause(adContainer);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adManager != null) {
            AdBannerManager.resume(adContainer);
        }
    }
}
