/*
 * Converts Italo's date text to and from Joda DateTime for Gson: write prints the instant's millis
 * and its zone's offset at that instant, read matches them with DATE and rebuilds the zone from
 * the offset, or UTC when none is given.
 */
package org.elvarix.orariotreni.net.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gson adapter for Joda DateTime values of Italo's JSON services: "\/Date(1401725291000+0000)\/",
 * the milliseconds since 1970 (UTC) and the offset of the zone they were written in, which is
 * the zone of the value read.
 */
public class ItaloDateAdapter extends TypeAdapter<DateTime> {

    /**
     * JSON's "\/" escape reaches the reader as a plain "/", so the pattern has no backslashes; the
     * offset group is optional.
     */
    private static final Pattern DATE = Pattern.compile("/Date\\((-?\\d+)(?:([+-])(\\d{2})(\\d{2}))?\\)/");

    @Override
    public void write(JsonWriter out, DateTime value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // The offset in minutes, e.g. +02:00 gives 7200000 / 60000 = 120, printed as "+0200".
            int minutes = value.getZone().getOffset(value.getMillis()) / 60000;
            out.value(String.format("/Date(%d%s%02d%02d)/", value.getMillis(), minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60));
        }
    }

    @Override
    public DateTime read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        Matcher matcher = DATE.matcher(text);
        if (!matcher.matches()) {
            throw new IOException("not an Italo date: " + text);
        }
        DateTimeZone zone = DateTimeZone.UTC;
        if (matcher.group(2) != null) {
            int sign = matcher.group(2).equals("-") ? -1 : 1;
            // Example: "-0130" gives -1 * (1 * 60 + 30) * 60000 = -5400000 ms.
            zone = DateTimeZone.forOffsetMillis(sign * (Integer.parseInt(matcher.group(3)) * 60 + Integer.parseInt(matcher.group(4))) * 60000);
        }
        return new DateTime(Long.parseLong(matcher.group(1)), zone);
    }
}
