package org.elvarix.orariotreni.app.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.elvarix.orariotreni.app.ScreenTest;
import org.elvarix.treni_lite.R;
import org.robolectric.RuntimeEnvironment;

/** The main screens' tests: the rows of lists and popup menus. */
abstract class MainScreenTest extends ScreenTest {

    /** Each row of the list (headers and footers left out) as the list shows it. */
    static List<View> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<View>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** The texts of the rows' views with that id ("" where a row lacks it). */
    static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (View row : rows(list)) {
            View view = row.getId() == id ? row : row.findViewById(id);
            texts.add(view instanceof TextView ? ((TextView) view).getText().toString() : "");
        }
        return texts;
    }

    /** The row's view with that id whose text is the given one. */
    static View rowView(ListView list, int id, String text) {
        for (View row : rows(list)) {
            View view = row.getId() == id ? row : row.findViewById(id);
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** Taps the view that opens a popup menu, then the popup's item at that position; gives the item's title. */
    static String choose(View opener, int position) {
        opener.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = find(shadowOf((Application) RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView(), ListView.class);
        String title = ((MenuItem) items.getAdapter().getItem(position)).getTitle().toString();
        items.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return title;
    }
}
