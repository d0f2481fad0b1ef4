/*
 * Drives the train search screen, opened from the drawer, and checks which screen it starts. A
 * number typed in the field starts the train details screen for that number, with surrounding
 * spaces trimmed, whether it is sent with the accept button or the keyboard's search key. Blank
 * input starts nothing. A starred train saved beforehand shows as a row: a tap on the row opens
 * its details by stored id, and its star button unstars it in storage.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import java.util.Arrays;
import org.elvarix.orariotreni.app.db.StarredTrain;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The train search (drawer item 3): a typed number, or a listed train, opens the train's details. */
@RunWith(RobolectricTestRunner.class)
public class SearchTrainFragmentTest extends MainScreenTest {

    @Test
    public void typedNumberOpensTheTrainsDetailsAndBlankOpensNothing() {
        View screen = openFromDrawer(3).getView();
        EditText train = screen.findViewById(R.id.etTrain);
        train.setText("   ");
        screen.findViewById(R.id.btAccept).performClick();
        // Three spaces count as blank, so no activity is started and the shadow has none to
        // return.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        train.setText(" 9513 ");
        screen.findViewById(R.id.btAccept).performClick();
        Intent details = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(TrainDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The padded input arrives trimmed: " 9513 " becomes "9513" in the "name" extra.
        assertEquals("9513", details.getStringExtra("name"));

        // the keyboard's search key does the same
        train.setText("2345");
        train.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("2345", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("name"));
    }

    @Test
    public void listedTrainsOpenTheirDetailsAndTheStarTogglesThem() throws Exception {
        StarredTrain starred = new StarredTrain("9921", "ITA", "Italo");
        starred.starred = true;
        StarredTrain.save(starred);
        ListView list = openFromDrawer(3).getView().findViewById(R.id.list);
        // The list fills asynchronously, so the wait lasts until the adapter holds more items than
        // header views, meaning at least one train row.
        waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        assertEquals(Arrays.asList("ITA 9921"), texts(list, R.id.tvTitle));
        assertEquals(Arrays.asList("Italo"), texts(list, R.id.tvText));

        rowView(list, R.id.tvTitle, "ITA 9921").getRootView().findViewById(R.id.vItem).performClick();
        Intent details = shadowOf(main).getNextStartedActivityForResult().intent;
        // A listed train is opened by its stored id, not by its number.
        assertEquals(starred.id, details.getLongExtra("starredTrain", 0));

        rowView(list, R.id.tvTitle, "ITA 9921").getRootView().findViewById(R.id.btStarred).performClick();
        // The star toggle writes straight to storage, so the only saved train now loads as
        // unstarred.
        assertFalse(StarredTrain.loadAll().get(0).starred);
    }
}
