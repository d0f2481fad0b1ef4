package org.elvarix.orariotreni.model;

import java.util.List;

import org.joda.time.DateTime;

/**
 * A station's departures and arrivals board; arrivals is null when the source gives departures only.
 */
public class StationBoard {
    public String station;
    public double latitude;
    public double longitude;
    public List<StationBoardTrain> departures;
    public List<StationBoardTrain> arrivals;

    /**
     * Which lists a board request asks for.
     */
    public enum StationBoardType {
        ALL, DEPARTURES, ARRIVALS
    }

    /**
     * One train on the board: from is set on arrivals, to on departures; dateTime is the scheduled
     * time at this station, delay the minutes late.
     */
    public static class StationBoardTrain {
        public String name;
        public String category;
        public String agency;
        public String from;
        public String to;
        public DateTime dateTime;
        public String platform;
        public int delay;
    }
}
