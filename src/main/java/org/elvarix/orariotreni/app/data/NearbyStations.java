package org.elvarix.orariotreni.app.data;

import android.content.Context;
import android.location.Location;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.elvarix.orariotreni.app.App;
import org.elvarix.orariotreni.model.NearStation;
import org.elvarix.orariotreni.model.Station;
import org.elvarix.orariotreni.utils.RawResourceReader;
import org.elvarix.treni_lite.R;

/**
 * The stations that ship with the app (raw resource "stations", one "name;latitude;longitude;priority"
 * line each), read once, and the look-ups over them: by name and by distance.
 */
public final class NearbyStations {
    private static List<Station> stations;

    private NearbyStations() {
    }

    /** The shipped stations in file order; the list is read on the first call and kept. */
    public static synchronized List<Station> load(Context context) {
        if (stations == null) {
            List<Station> list = new ArrayList<Station>();
            for (String line : RawResourceReader.read(context, R.raw.stations).split("\n")) {
                String[] fields = line.trim().split(";");
                if (fields.length == 4) {
                    list.add(new Station(fields[0], Double.parseDouble(fields[1]), Double.parseDouble(fields[2]), Integer.parseInt(fields[3]), null, null));
                }
            }
            stations = Collections.unmodifiableList(list);
        }
        return stations;
    }

    /**
     * The shipped station of that name, compared without case, accents, punctuation and the
     * usual abbreviations ("MILANO C.LE" finds Milano Centrale); null when there is none.
     */
    public static Station findStation(String name) {
        if (name == null) {
            return null;
        }
        String key = key(name);
        for (Station station : load(App.getContext())) {
            if (key(station.name).equals(key)) {
                return station;
            }
        }
        return null;
    }

    /** The stations with their distance in metres from the location, nearest first; empty without a location. */
    public static List<NearStation> findNearest(Collection<Station> stations, Location location) {
        List<NearStation> result = new ArrayList<NearStation>();
        if (location == null) {
            return result;
        }
        float[] distance = new float[1];
        for (Station station : stations) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), station.latitude, station.longitude, distance);
            NearStation near = new NearStation();
            near.name = station.name;
            near.latitude = station.latitude;
            near.longitude = station.longitude;
            near.distance = distance[0];
            result.add(near);
        }
        Collections.sort(result, new Comparator<NearStation>() {
            @Override
            public int compare(NearStation a, NearStation b) {
                return Float.compare(a.distance, b.distance);
            }
        });
        return result;
    }

    /**
     * A station name as printed on a ticket, made fit to show: the shipped station's own name
     * when it is one of them, else the trimmed text, with capitals only at word starts when it
     * was all capitals ("SESTO SAN GIOVANNI" gives "Sesto San Giovanni").
     */
    public static String cleanName(String name) {
        Station station = findStation(name);
        if (station != null) {
            return station.name;
        }
        String text = name.trim().replaceAll("\\s+", " ");
        if (!text.equals(text.toUpperCase(Locale.ITALIAN))) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.toLowerCase(Locale.ITALIAN));
        for (int i = 0; i < sb.length(); i++) {
            if (i == 0 || !Character.isLetter(sb.charAt(i - 1))) {
                sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
            }
        }
        return sb.toString();
    }

    /** The name reduced for comparing: lower case, no accents, abbreviations written out, words split by single spaces. */
    static String key(String name) {
        String s = Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ITALIAN);
        s = s.replace("c.le", "centrale").replace("p.ta", "porta").replace("s.m.n.", "santa maria novella");
        return s.replaceAll("[^a-z0-9]+", " ").trim();
    }
}
