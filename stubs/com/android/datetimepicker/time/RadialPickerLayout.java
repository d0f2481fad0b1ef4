package com.android.datetimepicker.time;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * Stands in for the AOSP date/time picker library's clock face (com.android.datetimepicker, not
 * served): it holds the platform's time picker and tells the hour and minute set on it.
 */
public class RadialPickerLayout extends FrameLayout {
    private final TimePicker picker;

    public RadialPickerLayout(Context context, int hourOfDay, int minute, boolean is24HourMode) {
        super(context);
        picker = new TimePicker(context);
        picker.setIs24HourView(is24HourMode);
        picker.setCurrentHour(hourOfDay);
        picker.setCurrentMinute(minute);
        addView(picker);
    }

    public int getHours() {
        return picker.getCurrentHour();
    }

    public int getMinutes() {
        return picker.getCurrentMinute();
    }
}
