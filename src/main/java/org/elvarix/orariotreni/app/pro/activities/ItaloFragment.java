/*
 * Shows a short list of Italo news sources and opens the chosen one either beside the list or in
 * its own activity. onCreateView builds the list entries and checks whether the layout has a
 * fragment container. onClick reads the entry's integer tag, 1 for the news feed and 2 for the
 * Twitter handle. It then either swaps the matching fragment into that container or starts
 * ItaloNewsActivity or TwitterActivity. Whether the container is shown is kept in newsVisible,
 * which is saved across recreation and used to restore the container's visibility.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.elvarix.orariotreni.app.adapters.HeaderItem;
import org.elvarix.orariotreni.app.adapters.ProviderAdapter;
import org.elvarix.orariotreni.app.adapters.SeparatorItem;
import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.orariotreni.app.utils.AdBannerManager;
import org.elvarix.treni_lite.R;

public class ItaloFragment extends Fragment implements View.OnClickListener {
    private ListView listView;
    /**
     * Saved under "fragmentVisible"; it becomes true only after a source is opened in the side
     * container.
     */
    private boolean newsVisible;
    private View newsContainer;
    private boolean hasNewsContainer;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ThemedActivity.setActivityTitle(getActivity(), R.string.italo);
    }

    public void onClick(View v) {
        // Tags 1 and 2 come from the clickable list entries set up by ProviderAdapter.
        int id = (Integer)v.getTag();
        switch (id) {
            case 1:
                if (hasNewsContainer) {
                    AdBannerManager.showFragmentContainer(listView, newsContainer);
                    newsVisible = true;
                    ItaloNewsFragment fragment = new ItaloNewsFragment();
                    // Both sources use replace with the same "newsFragment" tag, so the container
                    // holds at most one news fragment; commitAllowingStateLoss lets the commit go
                    // through even after state was saved, at the risk of losing it on restore.
                    getChildFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment, "newsFragment").commitAllowingStateLoss();
                } else {
                    startActivity(new Intent(getActivity(), ItaloNewsActivity.class));
                }
                break;
            case 2:
                Bundle args = new Bundle();
                // The same handle argument goes either to the fragment or, as extras, to the
                // activity.
                args.putString("handle", "@ItaloTreno");
                if (hasNewsContainer) {
                    AdBannerManager.showFragmentContainer(listView, newsContainer);
                    newsVisible = true;
                    TwitterFragment fragment = new TwitterFragment();
                    fragment.setArguments(args);
                    getChildFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment, "newsFragment").commitAllowingStateLoss();
                } else {
                    Intent intent = new Intent(getActivity(), TwitterActivity.class);
                    intent.putExtras(args);
                    startActivity(intent);
                }
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // Restored here so onCreateView can apply it to the container's visibility.
            newsVisible = savedInstanceState.getBoolean("fragmentVisible");
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_provider, null);
        listView = (ListView) root.findViewById(R.id.list);
        listView.setItemsCanFocus(true);
        listView.setDividerHeight(0);

        // The entries are, in order, a header, two source names and a trailing separator.
        List<Object> items = new ArrayList<>();
        items.add(new HeaderItem(getString(R.string.news)));
        items.add("Italo Informa");
        items.add("@ItaloTreno");
        items.add(new SeparatorItem());
        ProviderAdapter adapter = new ProviderAdapter(getActivity(), items, this);
        listView.setAdapter(adapter);

        // The container only exists in the two-pane layout
        newsContainer = root.findViewById(R.id.fragmentContainer);
        hasNewsContainer = newsContainer != null;
        if (newsContainer != null) {
            // Only the visibility is restored; for example, after rotation with a source open,
            // newsVisible true keeps the container visible.
            newsContainer.setVisibility(newsVisible ? View.VISIBLE : View.GONE);
        }
        return root;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void onSaveInstanceState(Bundle outState) {
        // Stores the flag that onCreate reads back on recreation.
        outState.putBoolean("fragmentVisible", newsVisible);
        super.onSaveInstanceState(outState);
    }

}
