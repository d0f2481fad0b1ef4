package org.elvarix.orariotreni.app.pro.activities;

import android.content.Context;

import java.util.List;

import org.elvarix.orariotreni.model.News;
import org.elvarix.orariotreni.net.NetworkException;
import org.elvarix.orariotreni.net.NewsClient;

/**
 * Loads the items of the RSS feed at url. Null when they cannot be read.
 */
class RssLoader extends ResultLoader<List<News>> {
    private final String url;

    RssLoader(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    public List<News> loadInBackground() {
        try {
            return NewsClient.loadRss(url);
        } catch (NetworkException e) {
            return null;
        }
    }
}
