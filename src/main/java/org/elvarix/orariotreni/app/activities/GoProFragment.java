/*
 * Promotes the paid app. newInstance stores a title and a description string resource in the
 * arguments, and onCreate reads them back. onCreateView puts the description into the layout, and
 * onActivityCreated sets it as the activity title. The button opens the store listing with a
 * referrer tag and logs an event. A resource id of 0 means none was given, and the layout or title
 * is then left as it is.
 */
package org.elvarix.orariotreni.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.util.helpers.Analytics;
import org.elvarix.treni_lite.R;

public class GoProFragment extends Fragment implements View.OnClickListener {

    private int titleRes;
    private int descriptionRes;

    /**
     * Keeping the ids in the arguments lets them survive when the framework recreates the fragment
     * through its empty constructor.
     */
    public static GoProFragment newInstance(int titleRes, int descriptionRes) {
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        args.putInt("description", descriptionRes);
        GoProFragment fragment = new GoProFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An id of 0, which is also what getInt returns for a missing key, leaves the activity
        // title unchanged.
        if (titleRes != 0) {
            ThemedActivity.setActivityTitle(getActivity(), titleRes);
        }
    }

    @Override
    public void onClick(View view) {
        // The event is logged only if startActivity does not throw; any failure is swallowed
        // silently.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.example.trainpro&referrer=utm_source%3Dorario_treni_lite")));
            Analytics.trackEvent("Premium", "Go PRO", "fragment");
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both ids stay 0 and the layout's defaults are kept.
        Bundle args = getArguments();
        if (args != null) {
            titleRes = args.getInt("title");
            descriptionRes = args.getInt("description");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_go_pro, container, false);
        view.findViewById(R.id.btPro).setOnClickListener(this);
        if (descriptionRes != 0) {
            ((TextView)view.findViewById(R.id.tvDescription)).setText(descriptionRes);
        }
        return view;
    }
}
