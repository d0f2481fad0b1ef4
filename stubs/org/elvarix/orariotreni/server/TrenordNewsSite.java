package org.elvarix.orariotreni.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * www.trenord.it of the local server (stand-in for Trenord's web site, see LocalServer). A news
 * page /it/media-news/FEED.aspx (avvisi, promozioni) lists the site's "news" items of data.json of
 * that feed, newest first, each a div.news-item holding its span.news-date, its link (relative to
 * the site) in an h3 and its p.news-abstract; /it/media-news/FEED/ID.aspx is an item's page.
 */
class TrenordNewsSite implements LocalServer.Site {

    private static final String HOST = "www.trenord.it";
    private static final Pattern LIST = Pattern.compile("/it/media-news/([a-z]+)\\.aspx");
    private static final Pattern ITEM = Pattern.compile("/it/media-news/([a-z]+)/([^/]+)\\.aspx");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final JsonObject data;

    TrenordNewsSite(JsonObject data) {
        this.data = data;
    }

    @Override
    public void handle(Exchange exchange) throws IOException {
        Matcher list = LIST.matcher(exchange.path());
        Matcher item = ITEM.matcher(exchange.path());
        JsonObject news = item.matches() ? NewsItems.find(data, HOST, item.group(2)) : null;
        if (list.matches() && !NewsItems.of(data, HOST, list.group(1)).isEmpty()) {
            exchange.sendHtml(200, page(list.group(1), NewsItems.of(data, HOST, list.group(1))));
        } else if (news != null && news.get("feed").getAsString().equals(item.group(1))) {
            exchange.sendHtml(200, NewsItems.page(news));
        } else {
            exchange.sendHtml(404, NewsItems.notFound());
        }
    }

    private static String page(String feed, List<JsonObject> items) {
        StringBuilder html = new StringBuilder("<html><head><title>Trenord - ").append(feed)
                .append("</title></head><body><div class=\"news-list\">");
        for (JsonObject item : items) {
            html.append("<div class=\"news-item\"><span class=\"news-date\">").append(DATE.format(NewsItems.date(item)))
                    .append("</span><h3><a href=\"/it/media-news/").append(feed).append('/').append(item.get("id").getAsString())
                    .append(".aspx\">").append(NewsItems.escape(item.get("title").getAsString()))
                    .append("</a></h3><p class=\"news-abstract\">").append(NewsItems.escape(item.get("text").getAsString()))
                    .append("</p></div>");
        }
        return html.append("</div></body></html>").toString();
    }
}
