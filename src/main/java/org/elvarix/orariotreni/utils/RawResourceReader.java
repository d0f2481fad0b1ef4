package org.elvarix.orariotreni.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * Reads the text of raw resources (page scripts and styles, the map style, the legal page).
 */
public final class RawResourceReader {

    private RawResourceReader() {}

    /**
     * The whole resource as UTF-8 text. A missing resource throws Resources.NotFoundException, a
     * failed read UncheckedIOException.
     */
    public static String read(Context context, int rawRes) {
        try (InputStream in = context.getResources().openRawResource(rawRes)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The list itself, or an empty list for null, so that a missing JSON array loops zero times. */
    public static <T> List<T> nonNull(List<T> list) {
        return list != null ? list : Collections.<T>emptyList();
    }
}
