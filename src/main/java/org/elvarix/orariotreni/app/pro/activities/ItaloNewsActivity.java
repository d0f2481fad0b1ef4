/*
 * Hosts ItaloNewsFragment full screen, titled with the source name, for layouts without a side
 * container. The fragment is added only on first creation, because on recreation the fragment
 * manager brings back the existing one. It receives the launching intent's extras as its
 * arguments.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.os.Bundle;

import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.treni_lite.R;

public class ItaloNewsActivity extends ThemedActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        setTitle("Italo Informa");
        if (savedInstanceState == null) {
            ItaloNewsFragment fragment = new ItaloNewsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
        }
    }
}
