/*
 * Hosts SavedTimetableFragment with the intent extras as its arguments, adding it only on first
 * creation and only when extras exist; on recreation the fragment manager restores the existing
 * fragment.
 */
package org.elvarix.orariotreni.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import org.elvarix.treni_lite.R;

public class SavedTimetableActivity extends ThemedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        Bundle args = getIntent().getExtras();
        if (savedInstanceState == null && args !=null) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = new SavedTimetableFragment();
            fragment.setArguments(args);
            fm.beginTransaction().replace(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
        }
    }
}
