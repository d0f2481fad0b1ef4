/*
 * Hosts an RSSFragment for one of three feeds chosen by the intent's "type" extra, and titles the
 * screen with the matching entry.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.treni_lite.R;

public class RSSActivity extends ThemedActivity {

  /**
   * Indexed by the type extra; a type outside 0 to 2 throws ArrayIndexOutOfBoundsException.
   */
  private static final String[] titles = new String[] {
          "Notizie",
          "Comunicati",
          "Modifiche Circolazione"
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_container);

    int type = getIntent().getIntExtra("type", 0);
    setTitle(titles[type]);

    // Only on first creation; after recreation the fragment manager restores the existing
    // fragment, and adding again would stack a second one.
    if (savedInstanceState == null) {
      Fragment fragment = new RSSFragment();
      // Hands over all extras, so the fragment reads the same type.
      fragment.setArguments(getIntent().getExtras());
      getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
    }
  }

}
