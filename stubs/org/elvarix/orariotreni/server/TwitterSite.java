package org.elvarix.orariotreni.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The Twitter timelines of the local server (stand-in for Twitter, whose address the code does
 * not name; see LocalServer), reached at the server address setting with "twitter.com" as first
 * path segment. GET /timeline?screen_name=NAME gives the "tweets" of data-news.json whose handle
 * is NAME (any case, without "@"), newest first, as JSON [{id, created_at, text}], created_at in
 * Twitter's form ("Wed Oct 10 20:19:24 +0000 2018"); a tweet's time is its "day" from today at
 * its "time" in Rome.
 */
class TwitterSite implements LocalServer.Site {

    private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

    @Override
    public void handle(Exchange exchange) throws IOException {
        String name = exchange.query("screen_name");
        if (!exchange.path().equals("/timeline") || name == null) {
            exchange.send(404, "application/json; charset=utf-8", "[]".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<JsonObject> tweets = new ArrayList<>();
        for (JsonElement element : NewsItems.extra().getAsJsonArray("tweets")) {
            if (element.getAsJsonObject().get("handle").getAsString().equalsIgnoreCase(name)) {
                tweets.add(element.getAsJsonObject());
            }
        }
        tweets.sort(Comparator.comparing(TwitterSite::time).reversed());
        JsonArray timeline = new JsonArray();
        for (JsonObject tweet : tweets) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", tweet.get("id").getAsLong());
            entry.addProperty("created_at", CREATED.format(time(tweet).withZoneSameInstant(ZoneOffset.UTC)));
            entry.addProperty("text", tweet.get("text").getAsString());
            timeline.add(entry);
        }
        exchange.send(200, "application/json; charset=utf-8", timeline.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static ZonedDateTime time(JsonObject tweet) {
        return LocalDate.now(NewsItems.ROME).plusDays(tweet.get("day").getAsInt())
                .atTime(LocalTime.parse(tweet.get("time").getAsString())).atZone(NewsItems.ROME);
    }
}
