package org.elvarix.orariotreni.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the remote servers the app talks to (operators' sites and ticket stores, news
 * feeds, timetable and train status services, the app's backend), which cannot be reached here.
 * Plain JDK HTTP server on a free port of 127.0.0.1, started in-process by tests and the start
 * runner, which point the server address setting at address(). With that setting every request
 * arrives as /original.host/path?query (WebClient.rewriteUrl): the host picks the site, which
 * answers the rest as the real site would (links and redirects relative to that site), computing
 * its answers from the request and the data of data.json beside this file: stations, trains with
 * their stops, news, strikes, accounts and their tickets. Dates in the data are days from today.
 */
public class LocalServer {

    /** One remote site: answers the requests whose first path segment is its host. */
    public interface Site {
        void handle(Exchange exchange) throws IOException;
    }

    private final Map<String, Site> sites = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public LocalServer() {
        JsonObject data = loadData("data.json");
        TrainStatusSite trainStatus = new TrainStatusSite(data);
        sites.put("store.trenord.it", new TrenordStore(data));
        sites.put("orario.trenitalia.com", new TrenitaliaB2c(data));
        sites.put("biglietteria.fseonline.it", new FseStore(data));
        sites.put("app.example", new AppSite());
        sites.put(TimetableService.HOST, new TimetableService(data));
        sites.put("stationboard", new StationBoardSite(data, trainStatus));
        sites.put("www.fsnews.it", new FsNewsSite(data));
        sites.put("www.trenord.it", new TrenordNewsSite(data));
        sites.put("www.viaggiatreno.it", new NewsListSite(data, "www.viaggiatreno.it"));
        sites.put("www.italotreno.it", new NewsListSite(data, "www.italotreno.it"));
        sites.put("twitter.com", new TwitterSite());
        AppBackend.register(sites, data);
        OsmTiles.register(sites, data);
        sites.put("biglietti.italotreno.it", new ItaloSite(data));
        sites.put("www.prinolio.it", new PrinolioSite(data));
        sites.put(UpdateSite.HOST, new UpdateSite());
        sites.put("trainstatus", trainStatus);
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "local-server");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** "http://127.0.0.1:PORT", the value for the server address setting. */
    public synchronized String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void dispatch(HttpExchange http) throws IOException {
        String path = http.getRequestURI().getRawPath();
        int slash = path.indexOf('/', 1);
        String host = (slash < 0 ? path.substring(1) : path.substring(1, slash)).toLowerCase(Locale.ROOT);
        Exchange exchange = new Exchange(http, slash < 0 ? "/" : path.substring(slash));
        try {
            Site site = sites.get(host);
            if (site == null) {
                exchange.send(404, "text/plain; charset=utf-8", ("No site " + host + " here").getBytes(StandardCharsets.UTF_8));
            } else {
                site.handle(exchange);
            }
        } catch (RuntimeException e) {
            exchange.send(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            http.close();
        }
    }

    /** A data file shipped beside this class: data.json, or a site's own data-AREA.json. */
    static JsonObject loadData(String name) {
        try (InputStream in = LocalServer.class.getResourceAsStream(name);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(name + " of the local server cannot be read", e);
        }
    }
}
