package org.elvarix.orariotreni.app.pro.activities;

import android.content.Context;

import java.util.List;

import org.elvarix.orariotreni.model.News;
import org.elvarix.orariotreni.net.NetworkException;
import org.elvarix.orariotreni.net.NewsClient;

/**
 * Loads the entries of the Trenord news page at url. Null when they cannot be read.
 */
class NewsLoader extends ResultLoader<List<News>> {
    private final String url;

    NewsLoader(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    public List<News> loadInBackground() {
        try {
            return NewsClient.loadPage(url);
        } catch (NetworkException e) {
            return null;
        }
    }
}
