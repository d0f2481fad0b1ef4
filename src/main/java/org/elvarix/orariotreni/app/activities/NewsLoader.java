package org.elvarix.orariotreni.app.activities;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elvarix.orariotreni.model.News;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.orariotreni.net.WebResponse;
import org.elvarix.treni_lite.R;

/**
 * The app's own news (new versions, notices) for the contacts screen, from the app's site in the
 * app's language, newest first. No news (an empty list) when the site cannot be reached.
 */
public class NewsLoader extends AsyncTaskLoader<List<News>> {

    private static final String NEWS_URL = "https://app.example/news?lang=";

    private List<News> news;

    public NewsLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (news != null) {
            deliverResult(news);
        } else {
            forceLoad();
        }
    }

    @Override
    public List<News> loadInBackground() {
        WebResponse response = new WebClient().get(NEWS_URL + getContext().getString(R.string.lang));
        if (response == null || response.getStatusCode() != 200) {
            return new ArrayList<>();
        }
        try {
            News[] items = new Gson().fromJson(response.getBody(), News[].class);
            return items != null ? new ArrayList<>(Arrays.asList(items)) : new ArrayList<News>();
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }

    @Override
    public void deliverResult(List<News> data) {
        news = data;
        super.deliverResult(data);
    }
}
