/*
 * Shows a trip's realtime status and its comments in a popup without a title bar, with a button
 * that opens the train details screen with its comments shown. The trip arrives through the
 * arguments set by newInstance and is read back in onCreate. onViewCreated then draws the realtime
 * box, which sets the rendered flag. onActivityCreated, which runs after onViewCreated, checks
 * that flag before starting the alert loader (id 0); the comments loader (id 1) always starts. On
 * dismissal the target fragment, if one is set, receives a result with request code 5443.
 */
package org.elvarix.orariotreni.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.elvarix.appbackend.client.model.QueryResult;
import org.elvarix.orariotreni.app.adapters.RouteAdapter;
import org.elvarix.orariotreni.app.activities.TrainDetailsActivity;
import org.elvarix.orariotreni.model.Realtime;
import org.elvarix.orariotreni.model.TrainComment;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.treni_lite.R;

public class DelayPopupDialog extends DialogFragment implements View.OnClickListener {
    Trip trip;
    ListView commentList;
    ProgressBar progressBar;
    View progressView;
    /**
     * Set only by showRealtime once the realtime view has been added; it decides whether the alert
     * loader is started.
     */
    private boolean rendered;

    /**
     * Both callback objects are built with this dialog, so loader results come back to it.
     */
    private LoaderManager.LoaderCallbacks<QueryResult<TrainComment>> commentsCallbacks = new CommentsLoaderCallbacks(this);
    private LoaderManager.LoaderCallbacks<Boolean> alertCallbacks = new AlertLoaderCallbacks(this);

    public static DelayPopupDialog newInstance(Trip trip) {
        Bundle args = new Bundle();
        args.putParcelable("trip", trip);
        DelayPopupDialog dialog = new DelayPopupDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The alert loader starts only when showRealtime drew a box; a trip with no realtime data,
        // or nothing to report, loads only its comments.
        if (rendered) {
            getLoaderManager().initLoader(0, null, alertCallbacks);
        }
        getLoaderManager().initLoader(1, null, commentsCallbacks);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btMore:
                Intent intent = new Intent(getContext(), TrainDetailsActivity.class);
                intent.putExtra("showComments", true);
                intent.putExtra("trip", trip);
                startActivity(intent);
                // Dismissing after launching the details screen also triggers onDismiss, so the
                // target fragment is notified in this path too.
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments the trip stays null, and showRealtime then draws nothing.
            trip = args.getParcelable("trip");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the dialog's content is set, which happens
        // later when the fragment view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_delay_popup, container, false);
        commentList = (ListView) v.findViewById(R.id.list);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        v.findViewById(R.id.btMore).setOnClickListener(this);
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Fragment target = getTargetFragment();
        // Sent with RESULT_OK and no data on every dismissal, whether by button, back or touch
        // outside.
        if (target != null) target.onActivityResult(5443, Activity.RESULT_OK, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showRealtime();
    }

    final void showRealtime() {
        Realtime realtime = trip != null ? trip.realtime : null;
        if (realtime == null) return;
        // Only show the realtime box when there is something to report
        if (!(realtime.departed || realtime.arrived || realtime.cancelled || realtime.errorCode != 0 || (realtime.subTitle != null && realtime.subTitle.length() > 0)) && !realtime.departureAlert())
            return;
        // Reached only when the trip has departed, arrived, been cancelled, has a non-zero error
        // code or a non-empty subtitle, or when departureAlert() is true; for example, all flags
        // false, errorCode 0 and an empty subtitle return early unless departureAlert() is true.
        ViewGroup container = (ViewGroup) getView().findViewById(R.id.vDelay);
        // Clearing first means a repeat call replaces the box instead of adding a second one.
        container.removeAllViews();
        View view = RouteAdapter.createView(getContext(), trip.train, trip.realtime, null, true, false);
        progressView = view.findViewById(R.id.progress);
        // The help button of the reused route row is hidden inside this popup.
        view.findViewById(R.id.btHelp).setVisibility(View.GONE);
        container.addView(view);
        rendered = true;
    }
}
