package org.elvarix.orariotreni.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * updates of the local server (stand-in for the app maker's update info, whose address the code
 * does not name, see LocalServer): /app?package=P&amp;version=V&amp;lang=L answers the AppData of the
 * newest version of data-update.json (latestVersion, the store page of package P as url) and, as
 * message, the notes (in L, else English) of every version newer than the running V, oldest
 * first; empty when V is the newest. 400 without package or version.
 */
class UpdateSite implements LocalServer.Site {

    static final String HOST = "updates";

    private final JsonObject data = LocalServer.loadData("data-update.json");

    @Override
    public void handle(Exchange exchange) throws IOException {
        String app = exchange.query("package");
        String running = exchange.query("version");
        if (!exchange.path().equals("/app") || app == null || running == null) {
            exchange.send(400, "text/plain; charset=utf-8", "package and version needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lang = exchange.query("lang") != null ? exchange.query("lang") : "en";
        String latest = running;
        StringBuilder notes = new StringBuilder();
        for (JsonElement element : data.getAsJsonArray("versions")) {
            JsonObject version = element.getAsJsonObject();
            String name = version.get("version").getAsString();
            if (compare(name, latest) > 0) latest = name;
            if (compare(name, running) > 0) {
                JsonObject text = version.getAsJsonObject("notes");
                if (notes.length() > 0) notes.append('\n');
                notes.append(name).append(": ").append((text.has(lang) ? text.get(lang) : text.get("en")).getAsString());
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("latestVersion", latest);
        answer.addProperty("message", notes.toString());
        answer.addProperty("url", "https://play.google.com/store/apps/details?id=" + app);
        exchange.send(200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Orders versions by their dot-separated numbers: 8.10 is newer than 8.9.1. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }
}
