package org.elvarix.orariotreni.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import java.util.EnumSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.treni_lite.R;

/**
 * The user's settings and the app's remembered state, kept in the app's shared preferences.
 */
public class AppPreferences {

    private final Context context;
    private final SharedPreferences prefs;

    /** The map screens use osmdroid instead of Google Maps. */
    public final BooleanPreference useOsmMap = new BooleanPreference("osm_maps", false);
    public final BooleanPreference styledMaps = new BooleanPreference("styled_maps", true);
    /** The results offer the travel time to the departure station. */
    public final BooleanPreference citymapperEnabled = new BooleanPreference("citymapper", true);
    public final BooleanPreference mapTrackVisible = new BooleanPreference("map_track_visible", true);
    public final BooleanPreference darkTheme = new BooleanPreference("map_dark_theme", false);
    /** The timetable form lists starred searches, trains and stations, and scrolls to them. */
    public final BooleanPreference starredSearches = new BooleanPreference("starred_searches", true);
    public final BooleanPreference starredTrains = new BooleanPreference("starred_trains", true);
    public final BooleanPreference starredStations = new BooleanPreference("starred_stations", true);
    public final BooleanPreference scrollToStarred = new BooleanPreference("scroll_to_starred", true);
    /** One-time hints. */
    public final BooleanPreference pinNotificationHelp = new BooleanPreference("pin_notification_help", true);
    public final BooleanPreference showPinHelp = new BooleanPreference("show_pin_help", true);
    /** Launches left before the app asks for a rating. */
    public final IntPreference opensToRate = new IntPreference("opens_to_rate", 10);
    /** BlaBlaCar results: "none" until the user chose, then "enabled" or "disabled". */
    public final StringPreference blablacarState = new StringPreference("blablacar_state", "none");
    /** The A/B test of the ticket button: the user's group, drawn once, and the value shown. */
    public final BooleanPreference ticketsTestVariant = new BooleanPreference("tickets_test_variant", new Random().nextBoolean());
    public final IntPreference ticketsTestValue = new IntPreference("tickets_test_value", 0);

    private AppPreferences(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(this.context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * A flag that is on until it is turned off, such as a hint that shows until dismissed.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, true);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Wide screens show a list and its details side by side; the layouts switch at the same width.
     */
    public boolean isTwoPane() {
        return context.getResources().getBoolean(R.bool.two_pane);
    }

    public boolean isMenuBack() {
        return prefs.getBoolean("menu_back", false);
    }

    /** The navigation drawer opens when the app starts. */
    public boolean isMenuOpen() {
        return prefs.getBoolean("menu_open", false);
    }

    public boolean isKeyboardPicker() {
        return prefs.getBoolean("keyboard_picker", false);
    }

    public boolean isOrientation() {
        return prefs.getBoolean("show_orientation", false);
    }

    /** Train and station screens show a map. */
    public boolean isMaps() {
        return prefs.getBoolean("maps", true);
    }

    public boolean isMapHidden() {
        return !isMaps();
    }

    public boolean isSyncTickets() {
        return prefs.getBoolean("sync_tickets", true);
    }

    public boolean isDownloadTickets() {
        return prefs.getBoolean("download_tickets", false);
    }

    /** A card the user dismissed stays hidden. */
    public boolean isDismissed(String card) {
        return prefs.getBoolean("dismissed_" + card, false);
    }

    public void setDismissed(String card) {
        prefs.edit().putBoolean("dismissed_" + card, true).apply();
    }

    /** The help banner of a screen shows until the user turns it off. */
    public boolean shouldShowHelp(String page) {
        return prefs.getBoolean(page, true);
    }

    /** Index of the theme in ThemeOptions. */
    public int getTheme() {
        return prefs.getInt("theme", 0);
    }

    /** How the rows of the search results look. */
    public int getRowType() {
        return prefs.getInt("solutionsRowType", 0);
    }

    public void setRowType(int rowType) {
        prefs.edit().putInt("solutionsRowType", rowType).apply();
    }

    /** How the route of a train is drawn. */
    public int getRouteStyle() {
        return prefs.getInt("route_style", 0);
    }

    public int getSearchNowType() {
        return prefs.getInt("searchNowType", 0);
    }

    /** 24 or 12, as the device shows hours. */
    public int getTimeFormat() {
        return DateFormat.is24HourFormat(context) ? 24 : 12;
    }

    public Timetable.SolutionsType getSolutionsType() {
        String name = prefs.getString("solutions_type", null);
        for (Timetable.SolutionsType type : Timetable.SolutionsType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return Timetable.SolutionsType.FASTEST;
    }

    /**
     * The timetable sources a search asks; a copy the caller may change and store back. Unset, all
     * but BlaBlaCar and Sipax, which finds Trenitalia's trains again (on Trenitalia's old site).
     */
    public EnumSet<Timetable.Provider> getProviders() {
        String stored = prefs.getString("providers", null);
        if (stored == null) {
            return EnumSet.complementOf(EnumSet.of(Timetable.Provider.BLABLACAR, Timetable.Provider.SIPAX));
        }
        EnumSet<Timetable.Provider> set = EnumSet.noneOf(Timetable.Provider.class);
        for (String name : stored.split(",")) {
            for (Timetable.Provider provider : Timetable.Provider.values()) {
                if (provider.name().equals(name)) {
                    set.add(provider);
                }
            }
        }
        return set;
    }

    public void setProviders(EnumSet<Timetable.Provider> providers) {
        StringBuilder builder = new StringBuilder();
        for (Timetable.Provider provider : providers) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(provider.name());
        }
        prefs.edit().putString("providers", builder.toString()).apply();
    }

    /**
     * The check value of the master password that protects the stored accounts and cards; empty
     * when no password is set.
     */
    public String getEncryptionKey() {
        return prefs.getString("encryption_key", "");
    }

    /** Stores the check value of a new master password (ConfirmDialog.checkValue); "" removes it. */
    public void setEncryptionKey(String checkValue) {
        prefs.edit().putString("encryption_key", checkValue).commit();
    }

    /** Every stored setting, for a backup. */
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    /**
     * Replaces every setting by the given ones (Boolean, Integer, Long, Float, String or a Set of
     * Strings), as a backup holds them.
     */
    @SuppressWarnings("unchecked")
    public void replaceAll(Map<String, ?> values) {
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Set) {
                editor.putStringSet(entry.getKey(), (Set<String>) value);
            } else if (value != null) {
                editor.putString(entry.getKey(), value.toString());
            }
        }
        editor.commit();
    }

    /**
     * Where the app sends every request instead of the original host, as "http://host:port"; null
     * when requests go to the original hosts.
     */
    public String getServerAddress() {
        String address = prefs.getString("server_address", null);
        return address == null || address.isEmpty() ? null : address;
    }

    public void setServerAddress(String address) {
        prefs.edit().putString("server_address", address).commit();
    }

    public class BooleanPreference {
        private final String key;
        private final boolean defValue;

        BooleanPreference(String key, boolean defValue) {
            this.key = key;
            this.defValue = defValue;
        }

        public boolean get() {
            if (!prefs.contains(key)) {
                set(defValue);
            }
            return prefs.getBoolean(key, defValue);
        }

        public void set(boolean value) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public class IntPreference {
        private final String key;
        private final int defValue;

        IntPreference(String key, int defValue) {
            this.key = key;
            this.defValue = defValue;
        }

        public int get() {
            return prefs.getInt(key, defValue);
        }

        public void set(int value) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public class StringPreference {
        private final String key;
        private final String defValue;

        StringPreference(String key, String defValue) {
            this.key = key;
            this.defValue = defValue;
        }

        public String get() {
            return prefs.getString(key, defValue);
        }

        public void set(String value) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
