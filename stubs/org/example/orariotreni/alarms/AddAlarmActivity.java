package org.example.orariotreni.alarms;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;

/**
 * Stands in for the alarm app's editor (action org.example.orariotreni.ADD_ALARM; the alarm app is
 * another program, not to be had here): it keeps the alarm that the intent's extras describe (name,
 * category, agency, and dep_time with dep_station or arr_time with arr_station) in AlarmsProvider
 * and answers RESULT_OK at once, showing nothing. An intent with the id of a kept alarm alone (the
 * alarms list opening one) finds it kept already.
 */
public class AddAlarmActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("name")) {
            ContentValues alarm = new ContentValues();
            for (String field : AlarmsProvider.FIELDS) {
                alarm.put(field, getIntent().getStringExtra(field));
            }
            getContentResolver().insert(AlarmsProvider.ALARMS, alarm);
        }
        setResult(RESULT_OK);
        finish();
    }
}
