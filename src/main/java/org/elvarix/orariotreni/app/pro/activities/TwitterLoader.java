package org.elvarix.orariotreni.app.pro.activities;

import android.content.Context;

import java.util.List;

import org.elvarix.orariotreni.net.NetworkException;
import org.elvarix.orariotreni.net.NewsClient;

/**
 * Loads the tweets of a handle as News, the text as title. Null when they cannot be read.
 */
class TwitterLoader extends ResultLoader<List<?>> {
    private final String handle;

    TwitterLoader(Context context, String handle) {
        super(context);
        this.handle = handle;
    }

    @Override
    public List<?> loadInBackground() {
        try {
            return NewsClient.loadTweets(handle);
        } catch (NetworkException e) {
            return null;
        }
    }
}
