/*
 * Lists two news feeds and a long set of railway lines, and opens the chosen item either in the
 * layout's child container or in a separate activity. onCreateView builds the entries and finds
 * the optional container. onClick sends positions 1 and 2 to TrenordNewsFragment or
 * TrenordNewsActivity with a feed type, and sends every other position to an account feed whose
 * handle comes from the handles array by position. Only one child is shown at a time, because each
 * one replaces the last under the tag "newsFragment". A saved fragmentVisible flag keeps the
 * container's visibility across recreation.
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

import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.orariotreni.app.adapters.HeaderItem;
import org.elvarix.orariotreni.app.adapters.ProviderAdapter;
import org.elvarix.orariotreni.app.adapters.SeparatorItem;
import org.elvarix.orariotreni.app.utils.AdBannerManager;
import org.elvarix.treni_lite.R;

public class TrenordFragment extends Fragment implements View.OnClickListener {

    private ListView listView;
    /**
     * Null when the layout has no fragmentContainer view; in that case onClick starts activities
     * instead of adding child fragments.
     */
    private View fragmentContainer;
    private boolean hasFragmentContainer;
    /**
     * True once an entry has been opened in the container; saved and restored so that onCreateView
     * can show the container again.
     */
    private boolean fragmentVisible;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the host activity's title once the activity has been created.
        ThemedActivity.setActivityTitle(getActivity(), R.string.trenord);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for menu callbacks; both menu overrides only delegate to the superclass.
        setHasOptionsMenu(true);
        // Without saved state, the flag stays false and the container starts hidden.
        if (savedInstanceState != null) {
            fragmentVisible = savedInstanceState.getBoolean("fragmentVisible");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the root view gets no layout parameters from the
        // container.
        View view = inflater.inflate(R.layout.fragment_provider, null);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setItemsCanFocus(true);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);

        // Index order drives onClick: 0 is the header, 1 and 2 are the two feeds, 3 is a separator
        // and 4 is the second header. The line entries follow in the same order as the handles
        // array.
        List<Object> items = new ArrayList<>();
        items.add(new HeaderItem(getString(R.string.news)));
        items.add("Avvisi");
        items.add("Promozioni");
        items.add(new SeparatorItem());
        // From here the items form a second block: separator at 3, this header at 4. The first
        // line entry therefore sits at list position 5.
        items.add(new HeaderItem("Direttrici"));
        // The entry at list index i is paired with handles[i - 5], so adding, removing or
        // reordering an entry here needs the same change in handles. There are currently 41
        // entries and 41 handles.
        items.add("Milano-Novara-Vercelli [S6] [S5]");
        items.add("Saronno-Seregno-Milano-Albairate [S9]");
        items.add("Milano-Arona-Domodossola [S5] [S6]");
        items.add("Milano-Varese-Porto Ceresio [S5][S6]");
        items.add("Milano-Gallarate-Luino [S5] [S6]");
        items.add("Milano-Como-Chiasso [S13] [S11] [S9] [S8]");
        items.add("Milano-Lecco-Sondrio-Tirano [S8] [S9] [S11]");
        items.add("Milano-Monza-Molteno-Lecco [S8] [S9] [S11]");
        items.add("Colico-Chiavenna");
        items.add("Como-Molteno-Lecco [S13] [S11]");
        items.add("Lecco-Bergamo-Brescia [S8]");
        items.add("Lecco-Carnate-Milano [S8]");
        items.add("Milano-Bergamo via Carnate [S8] [S9] [S13]");
        items.add("Seregno-Carnate");
        items.add("Bergamo-Treviglio");
        items.add("Milano-Bergamo via Treviglio [S5] [S6]");
        items.add("Milano-Treviglio-Cremona [S5] [S6]");
        items.add("Milano-Brescia-Verona  [S5] [S6]");
        items.add("Brescia-Piadena-Parma");
        items.add("Brescia-Cremona");
        items.add("Milano-Codogno-Cremona-Mantova [S1]");
        items.add("Milano-Codogno-Piacenza [S1]");
        items.add("Milano-Pavia-Voghera-Tortona (ge) [S13]");
        items.add("Milano-Pavia-Stradella-Piacenza [S13]");
        items.add("Pavia-Casalpusterlengo-Codogno");
        items.add("Milano-Mortara-Alessandria [S9]");
        items.add("Alessandria-Mortara-Novara-Luino");
        items.add("Alessandria-Torreberetti-Pavia");
        items.add("Vercelli-Mortara-Pavia");
        items.add("Voghera-Broni-Piacenza");
        items.add("Treviglio-Varese [S5] [S6]");
        items.add("Brescia-Iseo-Edolo");
        items.add("Milano Centrale-Malpensa [S1] [S3]");
        items.add("Milano Cadorna-Malpensa [S3] [S1]");
        items.add("Milano-Saronno-Lodi [S1] [S3]");
        items.add("Milano-Saronno-Como L. [S1] [S3]");
        items.add("Milano-Saronno-Novara N. [S1] [S3]");
        items.add("Milano-Saronno-Varese N.-Laveno N. [S1] [S3]");
        items.add("Milano-Seveso-Asso [S2] [S4]");
        items.add("Milano-Seveso-Mariano [S2] [S4]");
        items.add("Milano Rogoredo-Milano Bovisa [S13]");
        // Closing separator at index 46, after the last line entry at index 45.
        items.add(new SeparatorItem());
        // This fragment is the adapter's click listener, so every entry tap ends in onClick.
        listView.setAdapter(new ProviderAdapter(getActivity(), items, this));

        fragmentContainer = view.findViewById(R.id.fragmentContainer);
        // Cached so that onClick does not need to look up the view again.
        hasFragmentContainer = fragmentContainer != null;
        if (fragmentContainer != null) {
            // Makes the container visible again after recreation, when the child fragment manager
            // has restored the child shown before.
            fragmentContainer.setVisibility(fragmentVisible ? View.VISIBLE : View.GONE);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the flag is persisted, because the list entries are rebuilt in code each time.
        outState.putBoolean("fragmentVisible", fragmentVisible);
        super.onSaveInstanceState(outState);
    }

    /**
     * Account handles in the same order as the line entries: handles[k] belongs to list position k
     * + 5, e.g. handles[40] goes with the last entry at position 45. Each string is passed on
     * unchanged as the "handle" argument.
     */
    private static final String handles[] = new String[] {
            "@TRENORD_miVC",
            "@TRENORD_SAal",
            "@TRENORD_miDM",
            "@TRENORD_miPCE",
            "@TRENORD_miLUI",
            "@TRENORD_miCHI",
            "@TRENORD_miTI",
            "@TRENORD_miLC",
            "@TRENORD_colCV",
            "@TRENORD_coLC",
            "@TRENORD_lcBS",
            "@TRENORD_LEmic",
            "@TRENORD_miBGc",
            "@TRENORD_SEcar",
            "@TRENORD_BGtre",
            "@TRENORD_miBGt",
            "@TRENORD_miCR",
            "@TRENORD_miVR",
            "@TRENORD_bsPR",
            "@TRENORD_bsCR",
            "@TRENORD_miMN",
            "@TRENORD_miPC",
            "@TRENORD_miTT",
            "@TRENORD_miPCs",
            "@TRENORD_pvCD",
            "@TRENORD_miAL",
            "@TRENORD_alLUI",
            "@TRENORD_alPV",
            "@TRENORD_vcPV",
            "@TRENORD_voPC",
            "@TRENORD_treVA",
            "@TRENORD_bsED",
            "@TRENORD_miMXPce",
            "@TRENORD_miMXPca",
            "@TRENORD_miLO",
            "@TRENORD_miCO",
            "@TRENORD_miNO",
            "@TRENORD_miLAV",
            "@TRENORD_miAS",
            "@TRENORD_miMAR",
            "@TRENORD_mirMIB",
    };

    @Override
    public void onClick(View view) {
        // The tag must be the entry's index in items as an Integer, which the switch compares with
        // the layout built above.
        int position = (Integer) view.getTag();
        switch (position) {
            case 1:
            case 2: {
                Bundle args = new Bundle();
                // Position 1 gives type 0 and position 2 gives type 1. TrenordNewsActivity and
                // TrenordNewsFragment use this value as an index into two-element arrays, so only
                // 0 and 1 are valid.
                args.putInt("type", position - 1);
                if (hasFragmentContainer) {
                    // Shows the container beside the list before the child is swapped in.
                    AdBannerManager.showFragmentContainer(listView, fragmentContainer);
                    fragmentVisible = true;
                    // The arguments carry the feed type into the new fragment, which reads it in
                    // onCreate.
                    Fragment fragment = new TrenordNewsFragment();
                    fragment.setArguments(args);
                    // Using the same tag as the line branch means a feed and a line feed replace
                    // each other in one slot; commitAllowingStateLoss accepts losing the change if
                    // state was already saved.
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.fragmentContainer, fragment, "newsFragment")
                            .commitAllowingStateLoss();
                } else {
                    // The activity path passes the same type as intent extras.
                    Intent intent = new Intent(getActivity(), TrenordNewsActivity.class);
                    intent.putExtras(args);
                    startActivity(intent);
                }
                break;
            }
            // Any position other than 1 or 2 is treated as a line. Example: position 5 gives
            // handles[0], the first line. Only entries are clickable, so the position lies
            // between 5 and handles.length + 4.
            default: {
                // line entries start at list position 5
                Bundle args = new Bundle();
                // Example: position 7 gives handles[2]. A position outside 5 to 45 would throw
                // ArrayIndexOutOfBoundsException here.
                args.putString("handle", handles[position - 5]);
                if (hasFragmentContainer) {
                    // Same container handling as the feed branch: show the container, mark it
                    // visible, then replace the child.
                    AdBannerManager.showFragmentContainer(listView, fragmentContainer);
                    fragmentVisible = true;
                    Fragment fragment = new TwitterFragment();
                    fragment.setArguments(args);
                    // Replacing under "newsFragment" removes whatever feed was shown before.
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.fragmentContainer, fragment, "newsFragment")
                            .commitAllowingStateLoss();
                } else {
                    // Without a container the handle reaches TwitterActivity as an extra, which it
                    // uses for its title and forwards to the fragment.
                    Intent intent = new Intent(getActivity(), TwitterActivity.class);
                    intent.putExtras(args);
                    startActivity(intent);
                }
                break;
            }
        }
    }
}
