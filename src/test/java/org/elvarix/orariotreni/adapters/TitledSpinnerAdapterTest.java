/*
 * Checks that TitledSpinnerAdapter builds closed-spinner rows with a title above the chosen item
 * and drop-down rows with the item alone. Both constructors are covered: a list with the default
 * layout, and an array with an explicit title layout. Views are built with no convertView against
 * a bare FrameLayout parent, and their texts are read by id.
 */
package org.elvarix.orariotreni.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TitledSpinnerAdapterTest {

    @Test
    public void closedSpinnerShowsTitleAboveItemAndDropDownItemAlone() {
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        TitledSpinnerAdapter<Integer> adapter = new TitledSpinnerAdapter<>(RuntimeEnvironment.getApplication(),
                R.string.welcome_title, Arrays.asList(1, 2, 3));
        // Position 1 of [1, 2, 3] holds 2, which the row shows as the text "2".
        View row = adapter.getView(1, null, parent);
        assertEquals("Welcome", ((TextView) row.findViewById(R.id.spinnerTitle)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        View item = adapter.getDropDownView(2, null, parent);
        // Drop-down rows have no title view at all.
        assertNull(item.findViewById(R.id.spinnerTitle));
        assertEquals("3", ((TextView) item.findViewById(android.R.id.text1)).getText().toString());

        TitledSpinnerAdapter<String> timetable = new TitledSpinnerAdapter<>(RuntimeEnvironment.getApplication(),
                R.string.theme_red, R.layout.item_spinner_title_timetable, new String[] { "a", "b" });
        row = timetable.getView(0, null, parent);
        assertEquals("Red", ((TextView) row.findViewById(R.id.spinnerTitle)).getText().toString());
        assertEquals("a", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }
}
