/*
 * Checks GsonConverter, a Retrofit converter built on Gson. toBody writes an object as a JSON
 * TypedOutput whose MIME type names the charset, and fromBody reads a TypedByteArray into the
 * requested class or generic type. The charset in the input's MIME type wins; when there is none,
 * the converter's own charset is used. An empty body gives null and malformed JSON throws
 * ConversionException.
 */
package org.elvarix.orariotreni.net.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import it.ntv.big.messages.session.login.LoginRequest;
import it.ntv.big.messages.session.login.LoginResponse;
import it.prinolio.model.Passenger;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;
import retrofit.converter.ConversionException;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedOutput;

public class GsonConverterTest {
    /**
     * Built without a charset argument, the converter writes UTF-8, as the MIME type at 361 shows.
     */
    private final GsonConverter converter = new GsonConverter(new Gson());

    /**
     * Writes the body out, checks that length() equals the number of bytes written, and decodes
     * those bytes with the given charset.
     */
    private static String written(TypedOutput out, String charset) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        out.writeTo(bytes);
        assertEquals(bytes.size(), out.length());
        return bytes.toString(charset);
    }

    @Test
    public void italoLoginRequestIsSentAsJson() throws Exception {
        // The JSON carries fields not passed to the constructor: sourceSystem 3 and domain "WWW"
        // come from LoginRequest itself.
        TypedOutput out = converter.toBody(new LoginRequest("mario", "segreto"));
        assertEquals("application/json; charset=UTF-8", out.mimeType());
        JsonObject json = JsonParser.parseString(written(out, "UTF-8")).getAsJsonObject();
        assertEquals(3, json.get("sourceSystem").getAsInt());
        JsonObject login = json.getAsJsonObject("login");
        assertEquals("mario", login.get("username").getAsString());
        assertEquals("segreto", login.get("password").getAsString());
        assertEquals("WWW", login.get("domain").getAsString());
    }

    @Test
    public void italoLoginResponseIsRead() throws Exception {
        String body = "{\"signature\":\"sig-1\",\"customer\":{\"customerId\":\"C7\",\"name\":\"Anna\","
                + "\"loyaltyPoints\":1250,\"creditShell\":12.50,\"fopList\":[{\"holderName\":\"Anna\"}]}}";
        LoginResponse response = (LoginResponse) converter.fromBody(
                new TypedByteArray("application/json", body.getBytes(StandardCharsets.UTF_8)), LoginResponse.class);
        assertEquals("sig-1", response.getSignature());
        assertEquals("C7", response.customer.customerId);
        assertEquals(1250L, response.customer.loyaltyPoints.longValue());
        // toPlainString shows creditShell as a BigDecimal that keeps "12.50" with its trailing
        // zero.
        assertEquals("12.50", response.customer.creditShell.toPlainString());
        assertEquals("Anna", response.customer.fopList[0].holderName);
    }

    @Test
    public void serializedNamesAndTheResponseCharsetApply() throws Exception {
        // A charset in the response's MIME type wins over the converter's own.
        String body = "[{\"name\":\"Niccolò\",\"entitlementid\":4711,\"coach\":5}]";
        // A TypeToken subclass supplies the generic type List<Passenger>, which no class literal
        // can express; the cast from Object is unchecked.
        @SuppressWarnings("unchecked")
        List<Passenger> passengers = (List<Passenger>) converter.fromBody(
                new TypedByteArray("application/json; charset=ISO-8859-1", body.getBytes(StandardCharsets.ISO_8859_1)),
                new TypeToken<List<Passenger>>() { }.getType());
        assertEquals("Niccolò", passengers.get(0).name);
        // The JSON key "entitlementid" fills the field entitlement.
        assertEquals(4711L, passengers.get(0).entitlement);
        assertEquals(5, passengers.get(0).coach);

        // With no MIME type, and for request bodies, the converter's charset is used.
        GsonConverter latin = new GsonConverter(new Gson(), "ISO-8859-1");
        // A null MIME type falls back to the converter's own charset, ISO-8859-1 here.
        Passenger read = (Passenger) latin.fromBody(
                new TypedByteArray(null, "{\"seat\":\"12è\"}".getBytes(StandardCharsets.ISO_8859_1)), Passenger.class);
        assertEquals("12è", read.seat);
        TypedOutput out = latin.toBody(read);
        assertEquals("application/json; charset=ISO-8859-1", out.mimeType());
        // The read Passenger has no name, and Gson leaves null fields out of its output, while
        // numeric fields are written as their default zeros.
        assertEquals("{\"coach\":0,\"seat\":\"12è\",\"entitlementid\":0,\"points\":0.0,\"price\":0.0}", written(out, "ISO-8859-1"));
    }

    @Test
    public void emptyBodyGivesNullAndMalformedJsonFails() throws Exception {
        // A zero-length body returns null rather than throwing.
        assertNull(converter.fromBody(new TypedByteArray("application/json", new byte[0]), LoginResponse.class));
        try {
            converter.fromBody(new TypedByteArray("application/json", "{\"signature\":".getBytes(StandardCharsets.UTF_8)),
                    LoginResponse.class);
            fail("malformed JSON must fail");
        } catch (ConversionException expected) {
        }
    }
}
