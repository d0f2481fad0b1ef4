package org.elvarix.orariotreni.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds an application/x-www-form-urlencoded body or query string: fields in the order they
 * were added, names and values UTF-8 encoded, a null value sent as an empty one.
 */
public class FormBuilder {

    private final StringBuilder form = new StringBuilder();

    public void add(String name, String value) {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(encode(name)).append('=').append(encode(value));
    }

    public String build() {
        return form.toString();
    }

    private static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
