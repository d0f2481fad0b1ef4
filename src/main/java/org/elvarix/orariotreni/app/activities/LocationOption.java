package org.elvarix.orariotreni.app.activities;

/**
 * A place the comment form offers to tell (a stop, the segment between two stops, or none/GPS):
 * its name, shown in the spinner, and its coordinates, 0 when unknown.
 */
class LocationOption {

    final String name;
    final double latitude;
    final double longitude;

    LocationOption(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return name;
    }
}
