package org.elvarix.orariotreni.app.utils;

/**
 * The city areas that the travel-time card serves (the cities the travel app covers): a station
 * and the user get the card only inside one area, and the same one.
 */
public final class GeoUtils {

    /** One row per area: south, west, north, east edge in degrees. */
    private static final double[][] AREAS = {
            { 45.30, 8.95, 45.65, 9.45 },   // Milano and its hinterland, Monza included
            { 41.65, 12.20, 42.10, 12.80 }, // Roma, Fiumicino included
    };

    private GeoUtils() {}

    /** The index of the area that holds the point, or -1 outside every area. */
    public static int getAreaIndex(double latitude, double longitude) {
        for (int i = 0; i < AREAS.length; i++) {
            double[] area = AREAS[i];
            if (latitude >= area[0] && latitude <= area[2] && longitude >= area[1] && longitude <= area[3]) {
                return i;
            }
        }
        return -1;
    }
}
