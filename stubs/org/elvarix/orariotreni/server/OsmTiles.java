package org.elvarix.orariotreni.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The OpenStreetMap tile servers of the local server (stand-in for them, see LocalServer):
 * /{zoom}/{x}/{y}.png answers a 256 px PNG tile, plain land colour with the tile's edges and a dot
 * on each station of data.json inside it.
 */
class OsmTiles implements LocalServer.Site {

    private static final String[] HOSTS = {"a.tile.openstreetmap.org", "b.tile.openstreetmap.org", "c.tile.openstreetmap.org"};
    private static final Pattern TILE = Pattern.compile("^/(\\d{1,2})/(\\d+)/(\\d+)\\.png$");
    private static final int SIZE = 256;

    private final double[][] stations;

    private OsmTiles(JsonObject data) {
        stations = new double[data.getAsJsonArray("stations").size()][];
        int i = 0;
        for (JsonElement element : data.getAsJsonArray("stations")) {
            JsonObject station = element.getAsJsonObject();
            stations[i++] = new double[]{station.get("lat").getAsDouble(), station.get("lon").getAsDouble()};
        }
    }

    static void register(Map<String, LocalServer.Site> sites, JsonObject data) {
        OsmTiles tiles = new OsmTiles(data);
        for (String host : HOSTS) {
            sites.put(host, tiles);
        }
    }

    @Override
    public void handle(Exchange exchange) throws IOException {
        Matcher tile = TILE.matcher(exchange.path());
        int zoom = tile.matches() ? Integer.parseInt(tile.group(1)) : -1;
        if (zoom < 0 || zoom > 19 || Long.parseLong(tile.group(2)) >= 1L << zoom || Long.parseLong(tile.group(3)) >= 1L << zoom) {
            exchange.send(404, "text/plain; charset=utf-8", "no such tile".getBytes());
            return;
        }
        exchange.send(200, "image/png", png(zoom, Integer.parseInt(tile.group(2)), Integer.parseInt(tile.group(3))));
    }

    /**
     * Unlike the OpenStreetMap tile servers, which serve rendered map images, this stub draws each
     * tile as flat land colour, a darker line along its top and left edges, and a grey 5 x 5 px
     * square on each station of data.json that falls inside it. Stations near the border are
     * clipped, so neighbouring tiles show only their own part of the square.
     */
    private byte[] png(int zoom, int x, int y) throws IOException {
        byte[] pixels = new byte[SIZE * (1 + SIZE * 3)];
        for (int row = 0; row < SIZE; row++) {
            for (int col = 0; col < SIZE; col++) {
                boolean edge = row == 0 || col == 0;
                set(pixels, col, row, edge ? 0xD0CCC0 : 0xF2EFE9);
            }
        }
        double world = SIZE * (double) (1L << zoom);
        for (double[] station : stations) {
            double sin = Math.sin(Math.toRadians(station[0]));
            int px = (int) Math.floor((station[1] + 180) / 360 * world) - x * SIZE;
            int py = (int) Math.floor((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world) - y * SIZE;
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) {
                    if (px + dx >= 0 && px + dx < SIZE && py + dy >= 0 && py + dy < SIZE) {
                        set(pixels, px + dx, py + dy, 0x555555);
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(SIZE).putInt(SIZE).put((byte) 8).put((byte) 2).put(new byte[3]).array());
        Deflater deflater = new Deflater();
        deflater.setInput(pixels);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /** Pixel (col, row) of the filtered RGB rows (each row starts with filter byte 0). */
    private static void set(byte[] pixels, int col, int row, int rgb) {
        int at = row * (1 + SIZE * 3) + 1 + col * 3;
        pixels[at] = (byte) (rgb >> 16);
        pixels[at + 1] = (byte) (rgb >> 8);
        pixels[at + 2] = (byte) rgb;
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes());
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
