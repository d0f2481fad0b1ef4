/*
 * Hosts TrenordNewsFragment on its own screen when the calling list has no child container, and
 * titles the activity with the name of the requested feed.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.treni_lite.R;

public class TrenordNewsActivity extends ThemedActivity {

    private static final String titles[] = {"Avvisi", "Promozioni"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        // A missing extra defaults to type 0; the value indexes titles, so it must be 0 or 1.
        int type = getIntent().getIntExtra("type", 0);
        setTitle(titles[type]);

        // On recreation the fragment manager restores the fragment it already holds, so adding
        // only on first creation avoids a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = new TrenordNewsFragment();
            // Intent extras become the fragment's arguments, so the fragment reads the same
            // "type".
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
        }
    }
}
