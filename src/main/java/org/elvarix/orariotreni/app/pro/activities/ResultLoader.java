package org.elvarix.orariotreni.app.pro.activities;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader that reads its result in the background once and hands the kept result again when its
 * screen starts anew; restartLoader makes a new one, which reads afresh.
 */
abstract class ResultLoader<T> extends AsyncTaskLoader<T> {
    private T result;

    ResultLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(T data) {
        result = data;
        super.deliverResult(data);
    }
}
