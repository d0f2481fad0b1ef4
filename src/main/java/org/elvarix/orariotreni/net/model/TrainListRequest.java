/*
 * Request body that pairs an app version number with a list of train entries whose fields are all
 * plain text.
 */
package org.elvarix.orariotreni.net.model;

import java.util.ArrayList;
import java.util.List;

public class TrainListRequest {
    public static class TrainListRequestItem {
        public String date;
        public String name;
        public String from;
        public String to;
        public String time;
        public String depTime;
        public String arrTime;
        public String agency;
    }

    public int appVer;
    /**
     * Starts as an empty list so entries can be appended without a null check.
     */
    public List<TrainListRequestItem> list = new ArrayList<>();
}
