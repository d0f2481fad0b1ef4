/*
 * Saves a searched timetable in the background while a cancelable dialog shows a spinner, then
 * reports the outcome with an OK button that closes it. newInstance packs departure, arrival,
 * start date, solutions and a single-solution flag into the arguments. onActivityCreated hands
 * these arguments unchanged to loader 0, and onCreateLoader builds a TimetableLoader from them.
 * onLoadFinished hides the spinner, shows either the generic error for a null result or the saving
 * message, then reveals the OK area. Cancelling destroys the loader.
 */
package org.elvarix.orariotreni.app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.elvarix.orariotreni.db.TimetableDAO;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.treni_lite.R;

public class SaveTimetableDialog extends DialogFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {
    private TextView messageView;
    private ProgressBar progressBar;
    private View okView;

    public static SaveTimetableDialog newInstance(String departure, String arrival, DateTime startDate, ArrayList<Solution> solutions, boolean singleSolution) {
        Bundle args = new Bundle();
        args.putString("departure", departure);
        args.putString("arrival", arrival);
        // The DateTime is stored as a Serializable value under "dateTime".
        args.putSerializable("dateTime", startDate);
        args.putParcelableArrayList("solutions", solutions);
        args.putBoolean("singleSolution", singleSolution);
        SaveTimetableDialog dialog = new SaveTimetableDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Destroying loader 0 before the dialog closes stops a save that is still running from
        // delivering to onLoadFinished.
        getLoaderManager().destroyLoader(0);
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View v) {
        // OK only closes the dialog; the loader is left to the fragment's lifecycle.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @Override
    public Loader<TimetableDAO> onCreateLoader(int id, Bundle args) {
        return new TimetableLoader(getActivity(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_save_timetable, container, false);
        messageView = (TextView) v.findViewById(R.id.tvText);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        okView = v.findViewById(R.id.vOk);
        // The OK area stays hidden until the load finishes, so only the spinner shows while
        // saving.
        okView.setVisibility(View.GONE);
        v.findViewById(R.id.btOk).setOnClickListener(this);
        getDialog().setTitle(R.string.save_timetable);
        return v;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        TimetableDAO dao = (TimetableDAO) data;
        progressBar.setVisibility(View.INVISIBLE);
        // A null DAO from the loader is treated as a failed save.
        if (dao == null) {
            messageView.setText(R.string.error_generic);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setText(R.string.saving_timetable);
            messageView.setVisibility(View.VISIBLE);
        }
        // Revealed in both branches, so the user can always close the dialog after the load.
        okView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
