/*
 * Loads the starred and recent trains in the background with StarredTrain.loadAll.
 */
package org.elvarix.orariotreni.app.activities;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import org.elvarix.orariotreni.app.db.StarredTrain;

/**
 * Loads the starred trains and the recent ones (StarredTrain.loadAll: starred first).
 */
public class StarredTrainsLoader extends AsyncTaskLoader<List<StarredTrain>> {

    public StarredTrainsLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so every start reads the list again and shows any stars changed
        // since the last load.
        forceLoad();
    }

    @Override
    public List<StarredTrain> loadInBackground() {
        return StarredTrain.loadAll();
    }
}
