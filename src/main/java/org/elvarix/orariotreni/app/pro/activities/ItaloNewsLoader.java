package org.elvarix.orariotreni.app.pro.activities;

import android.content.Context;

import java.util.List;

import org.elvarix.orariotreni.model.News;
import org.elvarix.orariotreni.net.NetworkException;
import org.elvarix.orariotreni.net.NewsClient;

/**
 * Loads Italo's own news ("Italo Informa"). Null when they cannot be read.
 */
class ItaloNewsLoader extends ResultLoader<List<News>> {

    ItaloNewsLoader(Context context) {
        super(context);
    }

    @Override
    public List<News> loadInBackground() {
        try {
            return NewsClient.loadItaloNews();
        } catch (NetworkException e) {
            return null;
        }
    }
}
