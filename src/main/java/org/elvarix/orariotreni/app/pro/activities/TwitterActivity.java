/*
 * Shows the account feed on its own screen when the caller has no child container, using the
 * passed handle as the activity title.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.treni_lite.R;

public class TwitterActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        String handle = getIntent().getStringExtra("handle");
        setTitle(handle);

        // Adds the fragment only on first creation, because on recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            Fragment fragment = new TwitterFragment();
            // Forwards the "handle" extra as the fragment argument that TwitterFragment reads in
            // onCreate.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
        }
    }
}
