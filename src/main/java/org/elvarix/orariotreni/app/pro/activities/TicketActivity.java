/*
 * Hosts a TicketFragment in a fragment container, passing the launching intent's extras as the
 * fragment's arguments.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.treni_lite.R;

public class TicketActivity extends ThemedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);

		// Runs only on first creation: after recreation the fragment manager restores the existing
		// fragment, and adding another would duplicate it.
		if (savedInstanceState == null) {
			Fragment fragment = new TicketFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
		}
	}
}
