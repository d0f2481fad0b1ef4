package org.elvarix.orariotreni.app.pro.activities;

import android.content.Context;

import java.util.List;

import org.elvarix.orariotreni.app.pro.adapters.AlarmSectionItem;

/**
 * Loads the alarms of the alarm app, by section.
 */
class AlarmsLoader extends ResultLoader<List<AlarmSectionItem>> {

    AlarmsLoader(Context context) {
        super(context);
    }

    @Override
    public List<AlarmSectionItem> loadInBackground() {
        return AlarmSectionItem.load(getContext());
    }
}
