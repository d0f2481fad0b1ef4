package org.elvarix.orariotreni.app.activities;

import java.util.List;

/**
 * What SavedTimetableLoader hands the saved timetable screen: the rows of its list, the saved
 * Solutions in their saved order.
 */
public class SavedTimetableData {
    public List<Object> items;
}
