package org.elvarix.orariotreni.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * app.example of the local server (stand-in for the app maker's site, see LocalServer): /news?lang=
 * lists the app's news in that language (English when it has none) newest first, as JSON News
 * (title, date, description, url); /news/ID is the page of one. From data-contacts.json.
 */
class AppSite implements LocalServer.Site {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final List<JsonObject> news = new ArrayList<>();

    AppSite() {
        try (InputStream in = AppSite.class.getResourceAsStream("data-contacts.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (JsonElement item : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("news")) {
                news.add(item.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException("data-contacts.json of the local server cannot be read", e);
        }
        news.sort((a, b) -> b.get("day").getAsInt() - a.get("day").getAsInt());
    }

    @Override
    public void handle(Exchange exchange) throws IOException {
        String path = exchange.path();
        String lang = exchange.query("lang") != null ? exchange.query("lang") : "en";
        if (path.equals("/news")) {
            JsonArray list = new JsonArray();
            for (JsonObject item : inLanguage(lang)) {
                JsonObject row = new JsonObject();
                row.addProperty("title", item.get("title").getAsString());
                row.addProperty("date", LocalDate.now().plusDays(item.get("day").getAsInt()).format(DATE));
                row.addProperty("description", item.get("text").getAsString());
                row.addProperty("url", "https://app.example/news/" + item.get("id").getAsString() + "?lang=" + item.get("lang").getAsString());
                list.add(row);
            }
            exchange.send(200, "application/json; charset=utf-8", list.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/news/")) {
            for (JsonObject item : inLanguage(lang)) {
                if (path.equals("/news/" + item.get("id").getAsString())) {
                    exchange.sendHtml(200, "<html><body><h1>" + item.get("title").getAsString() + "</h1><p>"
                            + item.get("text").getAsString() + "</p></body></html>");
                    return;
                }
            }
        }
        exchange.sendHtml(404, "<html><body>Not found</body></html>");
    }

    private List<JsonObject> inLanguage(String lang) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : news) {
            if (lang.equals(item.get("lang").getAsString())) {
                items.add(item);
            }
        }
        return items.isEmpty() && !lang.equals("en") ? inLanguage("en") : items;
    }
}
