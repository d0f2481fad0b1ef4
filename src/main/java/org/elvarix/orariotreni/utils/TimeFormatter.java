package org.elvarix.orariotreni.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Current time and the texts of times and dates. Texts are in the time zone of the DateTime
 * given (train times are read in Rome time and shown as read).
 */
public final class TimeFormatter {

    private static final DateTimeFormatter TIME = DateTimeFormat.forPattern("HH:mm");
    private static final DateTimeFormatter DATE = DateTimeFormat.forPattern("dd/MM/yyyy");

    private TimeFormatter() {}

    public static DateTime now() {
        return new DateTime();
    }

    public static DateTime fromMillis(long millis) {
        return new DateTime(millis);
    }

    /** The time of day on the 24-hour clock, "08:05"; empty for null. */
    public static String formatTime(DateTime time) {
        return time == null ? "" : TIME.print(time);
    }

    /** The date as "dd/MM/yyyy" (the station board hands it to the train details screen); empty for null. */
    public static String formatDate(DateTime time) {
        return time == null ? "" : DATE.print(time);
    }

    /**
     * The date for display in the user's language: day and abbreviated month, with the year when
     * withYear is set (the ends of a subscription period), else with the weekday.
     */
    public static String formatDate(Context context, DateTime time, boolean withYear) {
        if (time == null) {
            return "";
        }
        Locale locale = context.getResources().getConfiguration().locale;
        String pattern = DateFormat.getBestDateTimePattern(locale, withYear ? "dMMMyyyy" : "EEEdMMM");
        // the stand-alone month and weekday letters of ICU are plain ones for Joda
        pattern = pattern.replace('L', 'M').replace('c', 'E');
        return DateTimeFormat.forPattern(pattern).withLocale(locale).print(time);
    }
}
