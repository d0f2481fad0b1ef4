/*
 * Hosts NewsViaggiatrenoFragment under the fixed title "Notizie Circolazione", passing the intent
 * extras on as its arguments.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.treni_lite.R;

public class NewsViaggiatrenoActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        setTitle("Notizie Circolazione");

        // Added only on first creation; after recreation the fragment manager brings back the
        // fragment already added.
        if(savedInstanceState == null) {
            Fragment fragment = new NewsViaggiatrenoFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
        }
    }
}
