package org.elvarix.orariotreni.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;

/**
 * www.fsnews.it of the local server (stand-in for the FS news site, see LocalServer). Its content
 * address /cms/v/index.jsp?vgnextoid=ID gives a channel's RSS 2.0 feed when ID is one of the
 * "feeds" of data-news.json (the site's "news" items of data.json of that feed, newest first) and
 * an item's page when ID is an item's id. /cms-file/audio/fsnews/bollettino_radio.mp3 is the radio
 * bulletin: "bulletinSeconds" of silent MPEG audio.
 */
class FsNewsSite implements LocalServer.Site {

    private static final String HOST = "www.fsnews.it";
    /** Bytes of one MPEG-1 layer III frame at 128 kbit/s and 44.1 kHz (1152 samples). */
    private static final int FRAME = 417;

    private final JsonObject data;

    FsNewsSite(JsonObject data) {
        this.data = data;
    }

    @Override
    public void handle(Exchange exchange) throws IOException {
        String path = exchange.path();
        String id = String.valueOf(exchange.query("vgnextoid"));
        JsonObject feeds = NewsItems.extra().getAsJsonObject("feeds");
        JsonObject item = NewsItems.find(data, HOST, id);
        if (path.equals("/cms/v/index.jsp") && feeds.has(id)) {
            exchange.send(200, "application/rss+xml; charset=utf-8", rss(feeds.get(id).getAsString()).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/cms/v/index.jsp") && item != null) {
            exchange.sendHtml(200, NewsItems.page(item));
        } else if (path.equals("/cms-file/audio/fsnews/bollettino_radio.mp3")) {
            exchange.send(200, "audio/mpeg", bulletin(NewsItems.extra().get("bulletinSeconds").getAsInt()));
        } else {
            exchange.sendHtml(404, NewsItems.notFound());
        }
    }

    private String rss(String feed) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
        xml.append("<title>FS News - ").append(feed).append("</title><link>http://").append(HOST).append("/</link>");
        for (JsonObject item : NewsItems.of(data, HOST, feed)) {
            String link = "http://" + HOST + "/cms/v/index.jsp?vgnextoid=" + item.get("id").getAsString();
            xml.append("<item><title>").append(NewsItems.escape(item.get("title").getAsString()))
                    .append("</title><link>").append(NewsItems.escape(link))
                    .append("</link><description>").append(NewsItems.escape(item.get("text").getAsString()))
                    .append("</description><pubDate>")
                    .append(DateTimeFormatter.RFC_1123_DATE_TIME.format(NewsItems.date(item).atTime(9, 0).atZone(NewsItems.ROME)))
                    .append("</pubDate><guid>").append(NewsItems.escape(link)).append("</guid></item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    /** Silent frames (header, then zeros) for that many seconds. */
    private static byte[] bulletin(int seconds) {
        int frames = seconds * 44100 / 1152;
        byte[] audio = new byte[frames * FRAME];
        for (int i = 0; i < frames; i++) {
            audio[i * FRAME] = (byte) 0xFF;
            audio[i * FRAME + 1] = (byte) 0xFB;
            audio[i * FRAME + 2] = (byte) 0x90;
            audio[i * FRAME + 3] = (byte) 0x64;
        }
        return audio;
    }
}
