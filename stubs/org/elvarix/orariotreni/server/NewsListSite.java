package org.elvarix.orariotreni.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A news service of the local server whose address the code does not name (stand-in for the
 * Viaggiatreno traffic news and Italo's own news, see LocalServer), reached at the server address
 * setting with its host as first path segment. GET /news gives the host's "news" items of
 * data.json, newest first, as JSON [{id, title, date (yyyy-MM-dd), text, url}], url being the
 * item's page /news/ID on that host.
 */
class NewsListSite implements LocalServer.Site {

    private final JsonObject data;
    private final String host;

    NewsListSite(JsonObject data, String host) {
        this.data = data;
        this.host = host;
    }

    @Override
    public void handle(Exchange exchange) throws IOException {
        String path = exchange.path();
        JsonObject item = path.startsWith("/news/") ? NewsItems.find(data, host, path.substring("/news/".length())) : null;
        if (path.equals("/news")) {
            JsonArray list = new JsonArray();
            for (JsonObject news : NewsItems.of(data, host, null)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", news.get("id").getAsString());
                entry.addProperty("title", news.get("title").getAsString());
                entry.addProperty("date", NewsItems.date(news).toString());
                entry.addProperty("text", news.get("text").getAsString());
                entry.addProperty("url", "http://" + host + "/news/" + news.get("id").getAsString());
                list.add(entry);
            }
            exchange.send(200, "application/json; charset=utf-8", list.toString().getBytes(StandardCharsets.UTF_8));
        } else if (item != null) {
            exchange.sendHtml(200, NewsItems.page(item));
        } else {
            exchange.sendHtml(404, NewsItems.notFound());
        }
    }
}
