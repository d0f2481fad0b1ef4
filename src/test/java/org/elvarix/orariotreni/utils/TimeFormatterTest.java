/*
 * Checks TimeFormatter. formatTime and formatDate write a DateTime in its own zone, and a null
 * time gives an empty string. The Context overload of formatDate writes a localized date, with the
 * year only when asked.
 */
package org.elvarix.orariotreni.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest {
    // 7 March 2025, 08:05 in Rome is 07:05 UTC
    private final DateTime rome = new DateTime(2025, 3, 7, 8, 5, DateTimeZone.forID("Europe/Rome"));

    @Test
    public void timesAndDatesAreWrittenInTheirOwnZone() {
        assertEquals("08:05", TimeFormatter.formatTime(rome));
        assertEquals("07:05", TimeFormatter.formatTime(rome.withZone(DateTimeZone.UTC)));
        assertEquals("07/03/2025", TimeFormatter.formatDate(rome));
        // At UTC-8, 07:05 UTC is 23:05 on the previous day, so the date moves back one day.
        assertEquals("06/03/2025", TimeFormatter.formatDate(rome.withZone(DateTimeZone.forOffsetHours(-8))));
        assertEquals("", TimeFormatter.formatTime(null));
    }

    @Test
    @Config(qualifiers = "it")
    public void displayDateShowsTheYearOnlyWhenAsked() {
        String withYear = TimeFormatter.formatDate(RuntimeEnvironment.getApplication(), rome, true);
        String withDay = TimeFormatter.formatDate(RuntimeEnvironment.getApplication(), rome, false);
        assertTrue(withYear, withYear.contains("2025") && withYear.contains("mar"));
        assertFalse(withDay, withDay.contains("2025"));
        assertTrue(withDay, withDay.startsWith("ven"));
    }
}
