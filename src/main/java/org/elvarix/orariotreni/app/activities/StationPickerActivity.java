/*
 * Hosts StationPickerFragment so the user can pick one station, and returns it to the caller. The
 * launching extras, plus "keyboard" set to true, become the fragment's arguments, and the activity
 * listens on the app bus from onResume to onPause. A StationPickedEvent ends it with RESULT_OK and
 * the name in the "station" extra; leaving any other way returns RESULT_CANCELED.
 */
package org.elvarix.orariotreni.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.squareup.otto.Subscribe;

import org.elvarix.orariotreni.app.App;
import org.elvarix.orariotreni.app.events.StationPickedEvent;
import org.elvarix.treni_lite.R;

public class StationPickerActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        setContentView(R.layout.activity_station_picker);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putBoolean("keyboard", true);
            Fragment fragment = new StationPickerFragment();
            fragment.setArguments(extras);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentContainer, fragment)
                    .commitAllowingStateLoss();
        }

        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onPause() {
        try {
            App.getBus().unregister(this);
        } catch (Throwable e) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getBus().register(this);
    }

    @Subscribe
    public void onStationPicked(StationPickedEvent event) {
        String station = event.getStation();
        // The launching intent is reused, so its extras travel back with the result.
        Intent result = getIntent();
        result.putExtra("station", station);
        setResult(RESULT_OK, result);
        finish();
    }
}
