/*
 * Runs NewsClient.loadTrafficNews in the loader's background step and turns a network failure into
 * a null result instead of an exception.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.content.Context;

import java.util.List;

import org.elvarix.orariotreni.model.News;
import org.elvarix.orariotreni.net.NetworkException;
import org.elvarix.orariotreni.net.NewsClient;

/**
 * Loads the traffic news ("Notizie Circolazione"). Null when they cannot be read.
 */
class TrafficNewsLoader extends ResultLoader<List<News>> {

    TrafficNewsLoader(Context context) {
        super(context);
    }

    @Override
    public List<News> loadInBackground() {
        try {
            return NewsClient.loadTrafficNews();
        } catch (NetworkException e) {
            // Null rather than an empty list keeps a failed read apart from a feed with no news.
            return null;
        }
    }
}
