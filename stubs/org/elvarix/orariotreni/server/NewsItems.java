package org.elvarix.orariotreni.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The news of the local server's news sites (stand-in for the operators' news feeds and pages,
 * see LocalServer): a site's "news" items of data.json, and data-news.json beside it (the feed
 * ids of the FS news site, the length of its audio bulletin, the tweets). An item's date is its
 * "day" from today.
 */
final class NewsItems {

    static final ZoneId ROME = ZoneId.of("Europe/Rome");

    private static JsonObject extra;

    private NewsItems() {
    }

    /** The items of the site (and of the feed, unless it is null), newest first. */
    static List<JsonObject> of(JsonObject data, String site, String feed) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("news")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("site").getAsString().equals(site) && (feed == null || item.get("feed").getAsString().equals(feed))) {
                items.add(item);
            }
        }
        items.sort(Comparator.comparing((JsonObject item) -> item.get("day").getAsInt()).reversed());
        return items;
    }

    /** The site's item of that id, or null. */
    static JsonObject find(JsonObject data, String site, String id) {
        for (JsonObject item : of(data, site, null)) {
            if (item.get("id").getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    static LocalDate date(JsonObject item) {
        return LocalDate.now(ROME).plusDays(item.get("day").getAsInt());
    }

    /** The page of an item: its title, date and text. */
    static String page(JsonObject item) {
        return "<html><head><title>" + escape(item.get("title").getAsString()) + "</title></head><body><article><h1>"
                + escape(item.get("title").getAsString()) + "</h1><time>" + date(item) + "</time><p>"
                + escape(item.get("text").getAsString()) + "</p></article></body></html>";
    }

    static String notFound() {
        return "<html><body><h1>Pagina non trovata</h1></body></html>";
    }

    /** Text made safe for HTML and XML. */
    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** data-news.json, read once. */
    static synchronized JsonObject extra() {
        if (extra == null) {
            try (InputStream in = NewsItems.class.getResourceAsStream("data-news.json");
                 Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                extra = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("data-news.json of the local server cannot be read", e);
            }
        }
        return extra;
    }
}
