/*
 * Hosts one map fragment, using MainOSMMapFragment when Analytics.canUseOsm() and the useOsmMap
 * preference both allow it, and MainMapFragment otherwise.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.treni_lite.R;
import app.common.util.helpers.Analytics;

public class MapActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // Added only on first creation; on recreation the fragment manager restores the existing
        // fragment, so adding again would stack a duplicate.
        if(savedInstanceState == null) {
            Fragment fragment;
            if(Analytics.canUseOsm() && AppPreferences.getInstance(this).useOsmMap.get())
                fragment = new MainOSMMapFragment();
            else
                fragment = new MainMapFragment();
            // The intent extras become the fragment arguments, which are read for "station" and
            // "updateTitle".
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
        }
    }
}
