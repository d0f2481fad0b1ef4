package org.elvarix.orariotreni.net;

import android.net.Uri;
import android.util.Xml;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.elvarix.orariotreni.app.App;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.News;

/**
 * Reads the news lists of the pro news screens: RSS feeds, the operators' news pages, the traffic
 * news, Italo's own news and Twitter timelines. Each News gets its title, its date as
 * "dd/MM/yyyy" (tweets with the time), its text and the page it links to. The code names no
 * address for the traffic news, Italo's news and Twitter: they are the server address setting's,
 * with the service's host as first path segment.
 */
public class NewsClient {

    private static final String DATE = "dd/MM/yyyy";

    /** The items of an RSS 2.0 feed: title, link, description (tags taken out) and pubDate. */
    public static List<News> loadRss(String url) throws NetworkException {
        String body = fetch(url).getBody();
        List<News> list = new ArrayList<News>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(body));
            News news = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                    news = new News();
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
                    list.add(news);
                    news = null;
                } else if (event == XmlPullParser.START_TAG && news != null) {
                    String name = parser.getName();
                    if (name.equals("title")) {
                        news.title = parser.nextText().trim();
                    } else if (name.equals("link")) {
                        news.url = parser.nextText().trim();
                    } else if (name.equals("description")) {
                        news.description = Jsoup.parse(parser.nextText()).text();
                    } else if (name.equals("pubDate")) {
                        news.date = reformat(parser.nextText().trim(), "EEE, d MMM yyyy HH:mm:ss Z", DATE);
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new NetworkException("Feed " + url + " not readable", e);
        }
        return list;
    }

    /**
     * The entries of a Trenord news page: each div.news-item with its link (title and address
     * resolved against the page), span.news-date and p.news-abstract.
     */
    public static List<News> loadPage(String url) throws NetworkException {
        WebResponse response = fetch(url);
        Document document = Jsoup.parse(response.getBody(), response.getUrl());
        List<News> list = new ArrayList<News>();
        for (Element item : document.select("div.news-item")) {
            Element link = item.selectFirst("a[href]");
            if (link == null) {
                continue;
            }
            News news = new News();
            news.title = link.text();
            news.url = link.absUrl("href");
            Element date = item.selectFirst(".news-date");
            news.date = date != null ? date.text() : null;
            Element text = item.selectFirst(".news-abstract");
            news.description = text != null ? text.text() : null;
            list.add(news);
        }
        return list;
    }

    /** The traffic news ("Notizie Circolazione") of Viaggiatreno. */
    public static List<News> loadTrafficNews() throws NetworkException {
        return loadList("www.viaggiatreno.it");
    }

    /** Italo's own news ("Italo Informa"). */
    public static List<News> loadItaloNews() throws NetworkException {
        return loadList("www.italotreno.it");
    }

    /** The tweets of a handle ("@ItaloTreno"), newest first: the text is the title. */
    public static List<News> loadTweets(String handle) throws NetworkException {
        String name = handle.startsWith("@") ? handle.substring(1) : handle;
        String url = service("twitter.com").appendPath("timeline").appendQueryParameter("screen_name", name).build().toString();
        List<News> list = new ArrayList<News>();
        for (JsonObject tweet : json(url)) {
            News news = new News();
            news.title = text(tweet, "text");
            news.date = reformat(text(tweet, "created_at"), "EEE MMM dd HH:mm:ss Z yyyy", DATE + " HH:mm");
            list.add(news);
        }
        return list;
    }

    /** GET {server}/HOST/news: [{title, date (yyyy-MM-dd), text, url}]. */
    private static List<News> loadList(String host) throws NetworkException {
        List<News> list = new ArrayList<News>();
        for (JsonObject item : json(service(host).appendPath("news").build().toString())) {
            News news = new News();
            news.title = text(item, "title");
            news.date = reformat(text(item, "date"), "yyyy-MM-dd", DATE);
            news.description = text(item, "text");
            news.url = text(item, "url");
            list.add(news);
        }
        return list;
    }

    /** The address of a service the code names no address for. */
    static Uri.Builder service(String host) throws NetworkException {
        String server = App.getContext() == null ? null : AppPreferences.getInstance(App.getContext()).getServerAddress();
        if (server == null) {
            throw new NetworkException("No server address for " + host, null);
        }
        return Uri.parse(server).buildUpon().appendPath(host);
    }

    private static List<JsonObject> json(String url) throws NetworkException {
        try {
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (JsonElement element : JsonParser.parseString(fetch(url).getBody()).getAsJsonArray()) {
                items.add(element.getAsJsonObject());
            }
            return items;
        } catch (JsonParseException | IllegalStateException e) {
            throw new NetworkException(url + " not readable", e);
        }
    }

    /** A 200 answer, else a NetworkException. */
    private static WebResponse fetch(String url) throws NetworkException {
        WebResponse response = new WebClient().get(url);
        if (response == null) {
            throw new NetworkException(url + " not loaded", null);
        }
        if (response.getStatusCode() != 200) {
            throw new NetworkException(url + " answered " + response.getStatusCode(), null);
        }
        return response;
    }

    private static String text(JsonObject item, String name) {
        JsonElement value = item.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** The date text in the other pattern (in this device's time zone); as it is when unreadable. */
    private static String reformat(String text, String from, String to) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(to, Locale.ITALY).format(new SimpleDateFormat(from, Locale.ENGLISH).parse(text));
        } catch (ParseException e) {
            return text;
        }
    }
}
