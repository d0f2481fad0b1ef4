package org.elvarix.orariotreni.app.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.elvarix.orariotreni.app.ScreenTest;
import org.joda.time.DateTime;
import org.robolectric.Robolectric;

/** The main screens' tests: the results of a search and the rows of lists. */
abstract class MainScreenTest extends ScreenTest {

    /** The intent the search form sends to the results screen for that trip. */
    Intent search(String departure, String arrival, DateTime date) {
        return new Intent(context, SearchResultsActivity.class).putExtra("departure", departure)
                .putExtra("arrival", arrival).putExtra("date", date.getMillis());
    }

    /** The results screen started with that intent, once its search has answered. */
    static SearchResultsFragment results(Intent intent) throws InterruptedException {
        SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        SearchResultsFragment fragment = (SearchResultsFragment) activity.getSupportFragmentManager().findFragmentByTag("searchResultsFragment");
        waitUntil(() -> fragment.searchResult != null && fragment.getResultsAdapter() != null);
        return fragment;
    }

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
            View view = row.findViewById(id);
            texts.add(view instanceof TextView ? ((TextView) view).getText().toString() : "");
        }
        return texts;
    }

    /** The row's view with that id whose text is the given one. */
    static View rowView(ListView list, int id, String text) {
        for (View row : rows(list)) {
            View view = row.findViewById(id);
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
}
