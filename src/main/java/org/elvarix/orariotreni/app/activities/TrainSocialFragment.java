/*
 * Shows the comments posted about one train and lets a logged-in user post a new one with an
 * optional delay, notes and a position. The train comes from the arguments, from saved state or
 * from a TrainLoadedEvent on the App bus. loadTrain builds the position choices and starts the
 * comments loader. Loader 0 fetches comments and loader 1 posts, each driven by a callback object
 * built with this fragment. onResume and onPause pair bus registration and location tracking, and
 * updateLoginViews swaps the header's login and comment panels on every resume and every return
 * from the login screen.
 */
package org.elvarix.orariotreni.app.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.LocationSource.OnLocationChangedListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.util.helpers.Analytics;
import org.elvarix.appbackend.client.BackendSession;
import org.elvarix.appbackend.client.LoginActivity;
import org.elvarix.appbackend.client.model.PostObjectResponse;
import org.elvarix.appbackend.client.model.QueryResult;
import org.elvarix.orariotreni.adapters.TitledSpinnerAdapter;
import org.elvarix.orariotreni.app.App;
import org.elvarix.orariotreni.app.adapters.CommentsAdapter;
import org.elvarix.orariotreni.app.adapters.NoteItem;
import org.elvarix.orariotreni.app.events.RefreshEvent;
import org.elvarix.orariotreni.app.events.TrainLoadedEvent;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.utils.LocationFinder;
import org.elvarix.orariotreni.model.Stop;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.model.TrainComment;
import org.elvarix.treni_lite.R;

/**
 * Dialog fragment that shows and posts comments about one train. It also receives location fixes
 * through onLocationChanged(Location), which the last-location check before posting relies on.
 */
public class TrainSocialFragment extends DialogFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, OnLocationChangedListener {

    /**
     * Train currently shown; only loadTrain sets it, and it is saved across recreation under the
     * "train" key.
     */
    Train train;
    Location lastLocation;
    ListView commentsList;
    SwipeRefreshLayout swipeRefresh;
    Spinner locationSpinner;
    EditText delayInput, notesInput;
    View sendButton;
    private View commentView;
    private View loginView;

    private LocationFinder locationTracker;

    /**
     * Comment count, kept across recreation under the "count" key; in this class only onCreate and
     * loadTrain write it, the latter resetting it to 0 when the train has no agency.
     */
    int commentCount;

    /**
     * Loader id 0 is tied to these comment callbacks everywhere in this class, and id 1 to the
     * post callbacks below.
     */
    LoaderManager.LoaderCallbacks<QueryResult<TrainComment>> commentsLoaderCallbacks = new CommentsLoaderCallbacks(this);
    private LoaderManager.LoaderCallbacks<PostObjectResponse> postLoaderCallbacks = new PostLoaderCallbacks(this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle extras = getArguments();

        // First creation with a train argument loads it, which also starts the comments loader. On
        // recreation the train comes from saved state instead, and loaders that survived are
        // reattached with initLoader, which hands the callbacks to the existing loader rather than
        // starting a new one; absent loaders stay unstarted.
        if (savedInstanceState == null && extras != null && extras.containsKey("train")) {
            Train train = extras.getParcelable("train");
            loadTrain(train);
        } else {
            if (savedInstanceState != null && savedInstanceState.containsKey("train")) {
                Train train = savedInstanceState.getParcelable("train");
                loadTrain(train);
            }
            if (getLoaderManager().getLoader(0) != null) {
                getLoaderManager().initLoader(0, null, commentsLoaderCallbacks);
            }
            if (getLoaderManager().getLoader(1) != null) {
                getLoaderManager().initLoader(1, null, postLoaderCallbacks);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request or result code, so the header matches the session whether or not
        // the login succeeded.
        updateLoginViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btLogin:
                // Request code 0; onActivityResult does not check it and just refreshes the login
                // panels.
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                break;

            case R.id.btSendComment:
                // At least one of delay or notes must be filled; with both empty a message is
                // shown and nothing is posted.
                if (delayInput.length() == 0 && notesInput.length() == 0) {
                    Analytics.showMessage(getActivity(), 0, R.string.delay_note, null);
                    break;
                }

                if (delayInput.length() > 0) {
                    // -1 remains when parsing fails, so text such as "abc" and negatives such as
                    // "-3" both reach the message below, while "5" passes. The parsed number
                    // serves only this check.
                    int delay = -1;
                    try {
                        delay = Integer.parseInt(delayInput.getText().toString());
                    } catch (Exception e) {}

                    if (delay < 0) {
                        Analytics.showMessage(getActivity(), 0, R.string.positive_number, null);
                        break;
                    }
                }

                // Position 1 is the GPS option added in loadTrain. It cannot be posted until at
                // least one fix has arrived through onLocationChanged.
                if (locationSpinner.getSelectedItemPosition() == 1 && lastLocation == null) {
                    Analytics.showMessage(getActivity(), 0, R.string.comment_location_not_available, null);
                    break;
                }

                // Hiding the keyboard is best effort: any exception is swallowed so the post still
                // starts.
                try {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(notesInput.getWindowToken(), 0);
                } catch (Exception e) {}

                // restartLoader discards any earlier post loader and starts a new one, so each
                // valid tap sends again.
                getLoaderManager().restartLoader(1, null, postLoaderCallbacks);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the count saved in onSaveInstanceState; on first creation it stays 0.
        if (savedInstanceState != null)
            commentCount = savedInstanceState.getInt("count");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.comments);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_train_social, container, false);

        commentsList = (ListView) view.findViewById(R.id.list);

        Bundle extras = getArguments();
        // The grey background is set only when the train came in the arguments.
        if (extras != null && extras.containsKey("train")) {
            view.setBackgroundColor(0xffeeeeee);
        }

        // Headers
        View trainCommentsHeader = inflater.inflate(R.layout.header_train_comments, commentsList, false);
        trainCommentsHeader.findViewById(R.id.btLogin).setOnClickListener(this);
        // The header carries the login and comment controls; false keeps it from being selectable
        // as a list item.
        commentsList.addHeaderView(trainCommentsHeader, null, false);

        // Lets the EditTexts and buttons inside the header take focus within the ListView.
        commentsList.setItemsCanFocus(true);
        commentsList.setFooterDividersEnabled(false);
        commentsList.setHeaderDividersEnabled(false);
        commentsList.setDividerHeight(0);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorScheme(R.color.theme_green, R.color.theme_blue, R.color.theme_orange, R.color.theme_red);

        commentView = trainCommentsHeader.findViewById(R.id.commentView);
        loginView = trainCommentsHeader.findViewById(R.id.loginView);
        locationSpinner = (Spinner) trainCommentsHeader.findViewById(R.id.spLocation);
        delayInput = (EditText) trainCommentsHeader.findViewById(R.id.etDelay);
        notesInput = (EditText) trainCommentsHeader.findViewById(R.id.etNotes);
        sendButton = trainCommentsHeader.findViewById(R.id.btSendComment);
        sendButton.setOnClickListener(this);

        // The precision preference defaults to 2 when unset and goes to LocationFinder as is;
        // tracking itself starts only in onResume.
        int locationPrecision = AppPreferences.getInstance(getActivity()).getInt("locationPrecision", 2);
        locationTracker = new LocationFinder(getActivity(), this, locationPrecision);

        return view;
    }

    @Override
    public void onPause() {
        // Stops tracking while paused, so fixes arrive only between onResume and onPause.
        locationTracker.stop();
        // The IllegalArgumentException is swallowed so a registration mismatch does not make the
        // pause fail.
        try {
            App.getBus().unregister(this);
        } catch (IllegalArgumentException e) {}
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // As the bus refresh: only comments already started are reloaded, so a swipe before any
        // train with an agency has loaded just stops the spinner.
        if (getLoaderManager().getLoader(0) != null) {
            getLoaderManager().restartLoader(0, null, commentsLoaderCallbacks);
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lets TrainLoadedEvent and RefreshEvent reach this fragment only while it is
        // resumed; a registration error is ignored.
        try {
            App.getBus().register(this);
        } catch (IllegalArgumentException e) {}
        // Rechecks the session on every return, so the visible panel follows the current login
        // state.
        updateLoginViews();
        locationTracker.start();
    }

    @Override
    public final void onLocationChanged(Location location) {
        lastLocation = location;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("count", commentCount);
        // The train is stored only when one was loaded; onActivityCreated looks for the same key
        // to restore it.
        if (train != null)
            outState.putParcelable("train", train);

        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onTrainLoaded(TrainLoadedEvent event) {
        // A train from the bus replaces the current one and rebuilds the position choices; the
        // comments loader is created only if missing, so a second event does not reload comments.
        loadTrain(event.getTrain());
    }

    @Subscribe
    public void onTrainRefresh(RefreshEvent event) {
        // Same rule as onRefresh without the spinner: with no loader yet, nothing is reloaded.
        if (getLoaderManager().getLoader(0) != null) {
            getLoaderManager().restartLoader(0, null, commentsLoaderCallbacks);
        }
    }

    private void updateLoginViews() {
        BackendSession authClient = new BackendSession(getActivity());
        boolean loggedIn = authClient.isLoggedIn();
        // Exactly one panel is visible: login when signed out, the comment form when signed in.
        loginView.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        commentView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
    }

    private void loadTrain(Train train) {
        this.train = train;

        // Comments need an agency; a null or empty agency takes the else branch.
        if (train.agency != null && !train.agency.isEmpty()) {
            // Positions 0 and 1 are fixed (no location, GPS) and carry placeholder coordinates 0,
            // 0.
            List<LocationOption> options = new ArrayList<>();
            options.add(new LocationOption(getString(R.string.dont_tell_location), 0, 0));
            options.add(new LocationOption(getString(R.string.gps_location), 0, 0));

            if (this.train.stops != null) {
                Stop lastStop = null;

                // Each stop adds its own entry, preceded from the second stop on by an entry for
                // the stretch from the previous stop. For A at (45.0, 9.0) and B at (45.2, 9.4)
                // the list continues A, "A -> B" at (45.1, 9.2), B, so n stops give 2n+1 entries
                // in all.
                for (Stop stop : this.train.stops) {
                    if (lastStop != null) {
                        // Each axis is averaged only when both ends are non-zero; a 0 at either
                        // stop makes that coordinate 0 for the stretch.
                        double latitude = lastStop.latitude != 0f && stop.latitude != 0f ? (lastStop.latitude + stop.latitude) / 2 : 0;
                        double longitude = lastStop.longitude != 0f && stop.longitude != 0f ? (lastStop.longitude + stop.longitude) / 2 : 0;
                        String name = lastStop.station + " -> " + stop.station;
                        options.add(new LocationOption(name, latitude, longitude));
                    }

                    options.add(new LocationOption(stop.station, stop.latitude, stop.longitude));

                    lastStop = stop;
                }
            }

            TitledSpinnerAdapter locationAdapter = new TitledSpinnerAdapter(getActivity(), R.string.where_i_am, options);
            locationSpinner.setAdapter(locationAdapter);

            // carica i commenti
            if (getLoaderManager().getLoader(0) == null) {
                // An existing loader is not restarted, so loading train data again keeps the
                // comments already loaded; reloads go through onRefresh and RefreshEvent.
                getLoaderManager().initLoader(0, null, commentsLoaderCallbacks);
            }
        } else {
            // Without an agency the list shows one note item instead of comments, sending is
            // disabled and no comments loader is started.
            commentCount = 0;
            List<NoteItem> items = Arrays.asList(new NoteItem(getString(R.string.error_comments_no_available)));
            commentsList.setAdapter(new CommentsAdapter(getActivity(), items, false));
            sendButton.setEnabled(false);
        }

    }
}
