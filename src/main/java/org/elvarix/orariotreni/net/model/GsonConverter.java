/*
 * Connects Retrofit's Converter interface to a Gson instance, turning response bodies into objects
 * and objects into JSON request bodies. fromBody decodes with the charset named in the body's MIME
 * type, or else with the configured one. It reports read and parse failures as
 * ConversionException. toBody encodes the JSON text in the configured charset and wraps the bytes
 * in a JsonTypedOutput that carries a matching content type.
 */
package org.elvarix.orariotreni.net.model;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class GsonConverter implements Converter {
    private final Gson gson;
    /**
     * Fallback charset for responses that name none, and the only charset used for request bodies.
     */
    private String charset;

    public GsonConverter(Gson gson) {
        this(gson, "UTF-8");
    }

    public GsonConverter(Gson gson, String charset) {
        this.gson = gson;
        this.charset = charset;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        String charset = this.charset;
        if (body.mimeType() != null) {
            // A type of "application/json; charset=ISO-8859-1" makes the reader decode as
            // ISO-8859-1; without a charset parameter the configured value stays.
            charset = MimeUtil.parseCharset(body.mimeType(), charset);
        }
        InputStreamReader isr = null;
        try {
            // An unknown charset name makes this constructor throw UnsupportedEncodingException,
            // which is an IOException, so it surfaces as ConversionException.
            isr = new InputStreamReader(body.in(), charset);
            return gson.fromJson(isr, type);
        } catch (IOException e) {
            throw new ConversionException(e);
        } catch (JsonParseException e) {
            throw new ConversionException(e);
        } finally {
            // Closing the reader also closes the body stream; a failed close is dropped so it
            // cannot hide the result or the first exception.
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        try {
            return new JsonTypedOutput(gson.toJson(object).getBytes(charset), charset);
        } catch (UnsupportedEncodingException e) {
            // Reached when the configured charset is unsupported; callers then get an unchecked
            // error, not a ConversionException.
            throw new AssertionError(e);
        }
    }

    static class JsonTypedOutput implements TypedOutput {
        private final byte[] jsonBytes;
        private final String mimeType;

        JsonTypedOutput(byte[] jsonBytes, String charset) {
            this.jsonBytes = jsonBytes;
            this.mimeType = "application/json; charset=" + charset;
        }

        @Override
        public String fileName() {
            return null;
        }

        @Override
        public String mimeType() {
            return mimeType;
        }

        @Override
        public long length() {
            // Byte count, not character count: in UTF-8 the JSON text "è" is 3 characters with its
            // quotes but 4 bytes.
            return jsonBytes.length;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            out.write(jsonBytes);
        }
    }
}
