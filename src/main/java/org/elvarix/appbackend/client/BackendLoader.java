package org.elvarix.appbackend.client;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.util.Locale;

import org.elvarix.appbackend.client.model.PostObjectResponse;
import org.elvarix.appbackend.client.model.QueryResult;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.model.TrainComment;

/**
 * Loader of one backend call (BackendSession.getApi), run off the main thread. Its result is null
 * when the call failed (no connection, an error answer, no server address).
 */
public class BackendLoader<T> extends AsyncTaskLoader<T> {

    private static final String TAG = "BackendLoader";
    /** Comments older than this are of an earlier run of the train (as long as the backend caches them). */
    private static final long COMMENTS_AGE = 6 * 3600 * 1000L;

    /** One call of the backend. */
    public interface Call<T> {
        T run(BackendApi api);
    }

    private final Call<T> call;
    private T result;

    public BackendLoader(Context context, Call<T> call) {
        super(context);
        this.call = call;
    }

    /** The train's comments of the last six hours, newest first. */
    public static BackendLoader<QueryResult<TrainComment>> comments(Context context, Train train) {
        final String parent = parentId(train);
        final String filter = "date>=" + (System.currentTimeMillis() - COMMENTS_AGE);
        return new BackendLoader<>(context, api -> api.queryTrainComments(parent, filter));
    }

    /** Posts a comment on the train (needs a session); the result holds the new comment's id. */
    public static BackendLoader<PostObjectResponse> post(Context context, Train train, TrainComment comment) {
        final String parent = parentId(train);
        return new BackendLoader<>(context, api -> api.postTrainComment(parent, comment));
    }

    /** The backend's id of a train's comments: agency and number, "trenitalia_9513". */
    public static String parentId(Train train) {
        return train.agency.toLowerCase(Locale.ROOT) + "_" + train.name;
    }

    @Override
    public T loadInBackground() {
        try {
            return call.run(new BackendSession(getContext()).getApi());
        } catch (RuntimeException e) {
            Log.w(TAG, "backend call failed", e);
            return null;
        }
    }

    @Override
    public void deliverResult(T data) {
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        result = null;
    }
}
