/*
 * Shows a saved train route without the network: it hosts TrainRouteFragment with a copy of the
 * intent extras plus offline set to true, and finishes when the intent carries no extras. When
 * recreated with saved state it adds nothing, because the fragment manager restores the fragment.
 */
package org.elvarix.orariotreni.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import org.elvarix.treni_lite.R;

public class SavedRouteActivity extends ThemedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_saved_route);
        if (savedInstanceState != null) return;

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = new TrainRouteFragment();
        Bundle args = getIntent().getExtras();
        if (args == null) {
            finish();
            return;
        }
        Bundle newArgs = new Bundle(args);
        newArgs.putBoolean("offline", true);
        fragment.setArguments(newArgs);
        fm.beginTransaction().replace(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
    }
}
