package app.common.util.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.gson.GsonBuilder;

import it.ntv.client.ItaloApi;

import org.elvarix.orariotreni.app.App;
import org.elvarix.orariotreni.app.utils.AdBannerManager;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.db.TicketDAO;
import org.elvarix.orariotreni.model.Realtime;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.orariotreni.net.model.ItaloDateAdapter;
import org.elvarix.orariotreni.net.model.GsonConverter;
import org.elvarix.orariotreni.utils.TimeFormatter;
import org.joda.time.DateTime;
import org.elvarix.treni_lite.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import retrofit.RestAdapter;

/**
 * The app's static helpers: licence state, event logging, messages, formatting and data encryption.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    /** The licence store: its own file, so no settings backup or import can carry a licence. */
    private static final String LICENSE_PREFS = "license";
    private static final String KEY_LICENSE = "license";
    /** No licence: the free version. */
    public static final String LICENSE_NONE = "none";
    /** Licence granted by the separate unlock app; it lasts while that app confirms it. */
    public static final String LICENSE_UNLOCK = "unlock";
    /** Preference (in the app's settings) that the welcome dialog sets once it was shown. */
    public static final String KEY_WELCOME_SEEN = "welcome_seen";

    private static final Uri UNLOCK_LICENSE_URI = Uri.parse("content://com.example.orariotreni.unlock.provider/license");
    private static final Pattern TRAIN_NUMBER = Pattern.compile("\\d+");
    private static final Map<String, String> ITALO_STATIONS = new HashMap<>();
    /** Italo's booking services (SessionManager.svc, BookingManager.svc) live on its booking site. */
    private static final String ITALO_API = "https://biglietti.italotreno.it";
    private static final Pattern PDF_OBJECT = Pattern.compile("(\\d+)\\s+(\\d+)\\s+obj\\b");
    private static final Pattern PDF_REFERENCE = Pattern.compile("(\\d+)\\s+(\\d+)\\s+R\\b");

    /** The PRO state in force in this process; null until first read. */
    private static volatile Boolean pro;

    private Analytics() {
    }

    // ---- licence ----

    /**
     * True when a licence is in force. The state is read from the licence store on first use and
     * changes only through refreshProState, which callers run after saving or withdrawing one.
     */
    public static boolean isPro() {
        Boolean state = pro;
        if (state == null) {
            Context context = App.getContext();
            if (context == null) {
                return false;
            }
            state = isLicensed(getLicense(context));
            pro = state;
        }
        return state;
    }

    /** The free version: no licence in force. */
    public static boolean isLiteVersion() {
        return !isPro();
    }

    /** Puts the stored licence in force, e.g. after saveLicense or unlockPro. */
    public static void refreshProState(Context context) {
        pro = isLicensed(getLicense(context));
    }

    /** The stored licence kind (LICENSE_UNLOCK, "account" ...), LICENSE_NONE when there is none. */
    public static String getLicense(Context context) {
        String license = licensePrefs(context).getString(KEY_LICENSE, LICENSE_NONE);
        return license == null || license.isEmpty() ? LICENSE_NONE : license;
    }

    /** Stores the licence kind that a passed check granted; null clears it. */
    public static void saveLicense(Context context, String license) {
        licensePrefs(context).edit().putString(KEY_LICENSE, license == null ? LICENSE_NONE : license).apply();
    }

    /**
     * Withdraws the licence the unlock app granted, once that app is gone or no longer confirms
     * it. A licence of another kind stays.
     */
    public static void unlockPro(Context context) {
        if (LICENSE_UNLOCK.equals(getLicense(context))) {
            saveLicense(context, LICENSE_NONE);
        }
    }

    /** True when the unlock app's licence provider reports the licence as "licensed". */
    public static boolean hasWidgetLicense(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(UNLOCK_LICENSE_URI, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            int column = cursor.getColumnIndex("status");
            return column >= 0 && "licensed".equals(cursor.getString(column));
        } catch (RuntimeException e) {
            Log.w(TAG, "licence query failed", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The store's public key that in-app purchases are verified with (string billing_public_key,
     * set by the release build). Empty when not set: then no purchase passes verification.
     */
    public static String getBillingKey() {
        Context context = App.getContext();
        return context == null ? "" : context.getString(R.string.billing_public_key);
    }

    public static boolean hasSeenWelcome(Context context) {
        return AppPreferences.getInstance(context).getBoolean(KEY_WELCOME_SEEN, false);
    }

    /**
     * OSM maps are a PRO feature (osmdroid is always in the build); a stored map setting alone
     * does not turn them on.
     */
    public static boolean canUseOsm() {
        return isPro();
    }

    private static boolean isLicensed(String license) {
        return !LICENSE_NONE.equals(license);
    }

    private static SharedPreferences licensePrefs(Context context) {
        return context.getSharedPreferences(LICENSE_PREFS, Context.MODE_PRIVATE);
    }

    // ---- event and screen logging ----

    /** Logs a user event; label may be null. */
    public static void trackEvent(String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + (label != null ? " / " + label : ""));
    }

    public static void trackScreen(String screen) {
        Log.i(TAG, "screen " + screen);
    }

    /** Logs an event of an A/B test with the test's value and the variant the user got. */
    public static void trackTestEvent(String category, String action, String label, int value, String variant) {
        Log.i(TAG, "test " + category + " / " + action + " / " + label + " = " + value + " [" + variant + "]");
    }

    // ---- messages and dialogs ----

    /** A message dialog with an OK button; titleRes 0 shows no title; listener (may be null) runs on OK. */
    public static void showMessage(Context context, int titleRes, int messageRes, DialogInterface.OnClickListener listener) {
        showMessage(context, titleRes, context.getString(messageRes), listener);
    }

    public static void showMessage(Context context, int titleRes, CharSequence message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.show();
    }

    /** A message that can only be closed with OK, so its action always runs. */
    public static void showMessageWithAction(Context context, int messageRes, DialogInterface.OnClickListener action) {
        new AlertDialog.Builder(context).setMessage(messageRes).setPositiveButton(android.R.string.ok, action)
                .setCancelable(false).show();
    }

    /** An error dialog; the listener runs however it is closed. */
    public static void showErrorDialog(Context context, int messageRes, DialogInterface.OnDismissListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.analytics_error)
                .setMessage(messageRes).setPositiveButton(android.R.string.ok, null).create();
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    // ---- views ----

    /** The map's default marker in a hue (0-360), once the maps are initialized. */
    public static BitmapDescriptor markerIcon(float hue) {
        return BitmapDescriptorFactory.defaultMarker(hue);
    }

    /** A map marker image from a drawable, once the maps are initialized. */
    public static BitmapDescriptor bitmapDescriptor(int drawableRes) {
        return BitmapDescriptorFactory.fromResource(drawableRes);
    }

    /** Enables or disables the view and every view inside it. */
    public static void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledRecursive(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * A screen's help text with a button that closes it: closeListener gets the button, whose
     * parent is the banner.
     */
    public static View createHelpBanner(Context context, int textRes, View.OnClickListener closeListener) {
        View banner = LayoutInflater.from(context).inflate(R.layout.view_help_banner, null);
        ((TextView) banner.findViewById(R.id.helpText)).setText(textRes);
        banner.findViewById(R.id.helpClose).setOnClickListener(closeListener);
        return banner;
    }

    /** True when an app can take a new calendar event. */
    public static boolean isCalendarAvailable() {
        Context context = App.getContext();
        if (context == null) {
            return false;
        }
        Intent insert = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
        return insert.resolveActivity(context.getPackageManager()) != null;
    }

    /** Opens the calendar's new event for the trip: its train, from departure to arrival. */
    public static void addToCalendar(Context context, Trip trip) {
        context.startActivity(new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, trip.departureTime.getMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, trip.arrivalTime.getMillis())
                .putExtra(CalendarContract.Events.TITLE, trip.train.toShortString() + " " + trip.from + " - " + trip.to)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, trip.from));
    }

    /**
     * Hands the trip's train, boarding station and departure time to the alarm editor (the action
     * the station board uses too), with the station board's message when no app takes it.
     */
    public static void setAlarm(Activity activity, Trip trip) {
        Intent intent = new Intent("org.example.orariotreni.ADD_ALARM");
        intent.putExtra("name", trip.train.name);
        intent.putExtra("category", trip.train.category);
        intent.putExtra("agency", trip.train.agency);
        intent.putExtra("dep_time", TimeFormatter.formatTime(trip.departureTime));
        intent.putExtra("dep_station", trip.from);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AdBannerManager.showAlarmUnavailable(activity);
        }
    }

    /** True when an app takes the alarm action of setAlarm, so alarms can be offered. */
    public static boolean alarmAvailable() {
        Context context = App.getContext();
        return context != null && new Intent("org.example.orariotreni.ADD_ALARM").resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Tells which of the solutions leaves first from now on (from date on when that is later):
     * its trains, times and the minutes left; or that none is left.
     */
    public static void showNearestSolution(Context context, List<Solution> solutions, String departure, String arrival, DateTime date) {
        DateTime now = new DateTime();
        DateTime start = date != null && date.isAfter(now) ? date : now;
        Solution nearest = null;
        for (Solution solution : solutions) {
            DateTime leaves = solution.trips.get(0).departureTime;
            if (!leaves.isBefore(start) && (nearest == null || leaves.isBefore(nearest.trips.get(0).departureTime))) {
                nearest = solution;
            }
        }
        String message;
        if (nearest == null) {
            message = context.getString(R.string.nearest_solution_none);
        } else {
            StringBuilder trains = new StringBuilder();
            for (Trip trip : nearest.trips) {
                trains.append(trains.length() > 0 ? ", " : "").append(trip.train.toShortString());
            }
            DateTime leaves = nearest.trips.get(0).departureTime;
            message = context.getString(R.string.nearest_solution, trains, TimeFormatter.formatTime(leaves),
                    TimeFormatter.formatTime(nearest.trips.get(nearest.trips.size() - 1).arrivalTime),
                    (int) ((leaves.getMillis() - now.getMillis()) / 60000));
        }
        new AlertDialog.Builder(context).setTitle(departure + " → " + arrival).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    // ---- formatting ----

    /** The display name of an Italo station code; an unknown code comes back as it is. */
    public static String stationName(String code) {
        if (code == null) {
            return null;
        }
        String name = ITALO_STATIONS.get(code.trim().toUpperCase(Locale.ROOT));
        return name != null ? name : code;
    }

    /**
     * The train number of a ticket's train name ("FR 9500" -> "9500", "ITA 9901/3456" -> "9901");
     * a name without digits comes back trimmed.
     */
    public static String normalizeTrainName(String name) {
        Matcher matcher = TRAIN_NUMBER.matcher(name);
        return matcher.find() ? matcher.group() : name.trim();
    }

    /** The delay as HTML: minutes late in red, on time or early in green. */
    public static String formatDelay(Context context, Realtime realtime) {
        int minutes = realtime.minutes;
        if (minutes > 0) {
            return "<font color=\"#cc0000\">" + context.getString(R.string.analytics_delay_late, minutes) + "</font>";
        }
        String text = minutes < 0 ? context.getString(R.string.analytics_delay_early, -minutes)
                : context.getString(R.string.analytics_on_time);
        return "<font color=\"#669900\">" + text + "</font>";
    }

    /**
     * The state of a train run as HTML: cancelled in red, else arrived or not yet departed, with
     * the delay (formatDelay) once it has left or when it is announced late.
     */
    public static String formatRealtimeStatus(Context context, Realtime realtime) {
        if (realtime.cancelled) {
            return "<font color=\"#cc0000\">" + context.getString(R.string.status_cancelled) + "</font>";
        }
        String delay = formatDelay(context, realtime);
        if (realtime.arrived) {
            return context.getString(R.string.status_arrived) + ", " + delay;
        }
        if (!realtime.departed) {
            return context.getString(R.string.status_not_departed) + (realtime.minutes > 0 ? ", " + delay : "");
        }
        return delay;
    }

    /** The colour of a train category: high speed red, Italo dark red, long distance blue, regional green, bus amber. */
    public static int getCategoryColor(String category) {
        String c = category == null ? "" : category.trim().toUpperCase(Locale.ROOT);
        if (c.startsWith("ITA") || c.startsWith("NTV")) {
            return 0xFF8B0A1E;
        } else if (c.startsWith("FR") || c.startsWith("FA") || c.startsWith("FB") || c.startsWith("AV") || c.startsWith("ES")) {
            return 0xFFCC0000;
        } else if (c.startsWith("IC") || c.startsWith("EC") || c.startsWith("EN") || c.startsWith("EXP")) {
            return 0xFF1565C0;
        } else if (c.startsWith("BUS")) {
            return 0xFFF9A825;
        } else if (c.startsWith("R") || c.startsWith("D") || c.startsWith("S")) {
            return 0xFF2E7D32;
        }
        return 0xFF757575;
    }

    static {
        String[] stations = {
                "RRO", "Rho Fiera Milano", "FF_", "Ancona", "J__", "Rimini", "RNF", "Rimini Fiera",
                "PY_", "Pesaro", "AAV", "Reggio Emilia AV", "BC_", "Bologna Centrale",
                "SMN", "Firenze S. M. Novella", "MC_", "Milano Centrale", "MPG", "Milano Porta Garibaldi",
                "RG_", "Milano Rogoredo", "NAC", "Napoli Centrale", "RMT", "Roma Termini",
                "RTB", "Roma Tiburtina", "OST", "Roma Ostiense", "SAL", "Salerno", "VEM", "Venezia Mestre",
                "VSL", "Venezia S.Lucia", "PD_", "Padova", "OUE", "Torino Porta Susa",
                "TOP", "Torino Porta Nuova", "VPN", "Verona Porta Nuova", "BSC", "Brescia", "CRP", "Carpi",
                "CRN", "Cremona", "MAV", "Mantova", "Q__", "Modena", "Y__", "Parma", "P__", "Piacenza",
                "SXX", "Sassuolo", "BGM", "Bergamo", "MXT", "Matera", "CI0", "Cilento", "PZI", "Potenza",
                "TAT", "Taranto"};
        for (int i = 0; i < stations.length; i += 2) {
            ITALO_STATIONS.put(stations[i], stations[i + 1]);
        }
    }

    // ---- tickets ----

    /**
     * The Italo booking client (calls are synchronous and throw RetrofitError when they fail), on
     * Italo's booking site through the server address setting, with a Gson that reads Italo's
     * "\/Date(ms+0000)\/" dates into DateTime.
     */
    public static ItaloApi createItaloApi() {
        return new RestAdapter.Builder()
                .setEndpoint(WebClient.rewriteUrl(ITALO_API))
                .setConverter(new GsonConverter(new GsonBuilder().registerTypeAdapter(DateTime.class, new ItaloDateAdapter()).create()))
                .build()
                .create(ItaloApi.class);
    }

    /** Offers the ticket (stations, day or period, PNR) as text to the apps that share. */
    public static void shareTicket(Activity activity, TicketDAO ticket) {
        StringBuilder text = new StringBuilder(ticket.origin).append(" - ").append(ticket.destination).append('\n');
        text.append(TimeFormatter.formatDate(activity, ticket.departureTime, true));
        if (ticket.subscription) {
            text.append(" - ").append(TimeFormatter.formatDate(activity, ticket.arrivalTime, true));
        } else {
            text.append(' ').append(TimeFormatter.formatTime(ticket.departureTime));
        }
        if (ticket.pnr != null && !ticket.pnr.isEmpty()) {
            text.append("\nPNR: ").append(ticket.pnr);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.ticket))
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
    }

    /**
     * The objects of a PDF file, by "number generation" ("12 0"): each the entries of its
     * dictionary as text ("/Type" -> "/Page", "/Height" -> "408", "/Resources" -> "6 0 R",
     * arrays and strings as written), entries of nested dictionaries in the same Bundle (the
     * nesting entry itself holding "<<"), and for a stream object the file offsets of its data,
     * "streamStart" (first byte) and "streamEnd" (after the last).
     */
    public static Map<String, Bundle> parsePdf(File file) throws IOException {
        String pdf = new String(readBytes(file, 0, file.length()), StandardCharsets.ISO_8859_1);
        Map<String, Bundle> objects = new HashMap<>();
        Matcher object = PDF_OBJECT.matcher(pdf);
        int from = 0;
        while (object.find(from)) {
            Bundle bundle = new Bundle();
            int i = skipSpace(pdf, object.end());
            from = object.end();
            if (pdf.startsWith("<<", i)) {
                i = skipSpace(pdf, parseDictionary(pdf, i + 2, bundle));
                from = i;
                if (pdf.startsWith("stream", i)) {
                    int start = i + 6;
                    start += pdf.startsWith("\r\n", start) ? 2 : pdf.charAt(start) == '\n' ? 1 : 0;
                    String length = bundle.getString("/Length");
                    int end = length != null && length.matches("\\d+") ? start + Integer.parseInt(length) : pdf.indexOf("endstream", start);
                    bundle.putLong("streamStart", start);
                    bundle.putLong("streamEnd", end);
                    from = end;
                }
            }
            objects.put(object.group(1) + " " + object.group(2), bundle);
        }
        return objects;
    }

    /** Copies the bytes from start to end of the file (a stream's data, such as a JPEG image) to a new file at path. */
    public static void extractStream(File file, String path, long start, long end) throws IOException {
        File destination = new File(path);
        destination.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(destination)) {
            out.write(readBytes(file, start, end));
        }
    }

    /** The text of the stream from start to end of the file, inflated when it is compressed (FlateDecode). */
    public static String readStream(File file, long start, long end) throws IOException {
        byte[] data = readBytes(file, start, end);
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                text.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            // not compressed: the stream as it is
            return new String(data, StandardCharsets.ISO_8859_1);
        } finally {
            inflater.end();
        }
        return text.toString("ISO-8859-1");
    }

    private static byte[] readBytes(File file, long start, long end) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[(int) (end - start)];
            in.seek(start);
            in.readFully(data);
            return data;
        }
    }

    /** Reads the entries of a dictionary from i (after its "<<") into bundle; returns the index after its ">>". */
    private static int parseDictionary(String pdf, int i, Bundle bundle) {
        while (true) {
            i = skipSpace(pdf, i);
            if (i >= pdf.length() || pdf.startsWith(">>", i)) {
                return i + 2;
            }
            int keyEnd = tokenEnd(pdf, i + 1);
            String key = pdf.substring(i, keyEnd);
            i = skipSpace(pdf, keyEnd);
            if (pdf.startsWith("<<", i)) {
                bundle.putString(key, "<<");
                i = parseDictionary(pdf, i + 2, bundle);
                continue;
            }
            int end;
            char c = pdf.charAt(i);
            if (c == '[' || c == '(' || c == '<') {
                char close = c == '[' ? ']' : c == '(' ? ')' : '>';
                int depth = 0;
                end = i;
                do {
                    char d = pdf.charAt(end++);
                    if (d == '\\') {
                        end++;
                    } else if (d == c) {
                        depth++;
                    } else if (d == close) {
                        depth--;
                    }
                } while (depth > 0);
            } else {
                Matcher reference = PDF_REFERENCE.matcher(pdf).region(i, pdf.length());
                end = reference.lookingAt() ? reference.end() : tokenEnd(pdf, c == '/' ? i + 1 : i);
            }
            bundle.putString(key, pdf.substring(i, end).replaceAll("\\s+", " "));
            i = end;
        }
    }

    private static int skipSpace(String pdf, int i) {
        while (i < pdf.length() && Character.isWhitespace(pdf.charAt(i))) {
            i++;
        }
        return i;
    }

    /** The end of a name or number token: the next white space or delimiter. */
    private static int tokenEnd(String pdf, int i) {
        while (i < pdf.length() && !Character.isWhitespace(pdf.charAt(i)) && "/<>[]()".indexOf(pdf.charAt(i)) < 0) {
            i++;
        }
        return i;
    }

    // ---- data encryption ----

    /**
     * Encrypts text with a key derived from the given password. The same text and password always
     * give the same result, so encrypted values can be compared in queries. Null stays null.
     */
    public static String encrypt(String password, String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, password).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reverses encrypt with the same password. Null stays null; a value that was not encrypted with
     * this password gives null.
     */
    public static String decrypt(String password, String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE, password).doFinal(in), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String password) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(password).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
        return cipher;
    }
}
