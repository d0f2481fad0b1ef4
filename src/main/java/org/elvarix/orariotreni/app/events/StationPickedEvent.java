package org.elvarix.orariotreni.app.events;

/**
 * A station was chosen in the station picker.
 */
public class StationPickedEvent {
    private final String station;

    public StationPickedEvent(String station) {
        this.station = station;
    }

    public String getStation() {
        return station;
    }
}
