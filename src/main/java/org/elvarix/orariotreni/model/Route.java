package org.elvarix.orariotreni.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A railway line drawn on the main map; important lines show at every zoom level.
 */
public class Route {
    public boolean important;
    /** The line's colour, 0 for the default. */
    public int color;
    public List<RoutePoint> points = new ArrayList<RoutePoint>();

    public static class RoutePoint {
        public double latitude;
        public double longitude;
    }
}
