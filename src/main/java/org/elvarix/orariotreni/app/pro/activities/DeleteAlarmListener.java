package org.elvarix.orariotreni.app.pro.activities;

import android.content.DialogInterface;

import org.elvarix.orariotreni.app.pro.adapters.AlarmItem;

/**
 * OK of the delete question of an alarm: deletes it in the alarm app and reloads the list.
 */
class DeleteAlarmListener implements DialogInterface.OnClickListener {
    private final AlarmsFragment fragment;
    private final long alarmId;

    DeleteAlarmListener(AlarmsFragment fragment, long alarmId) {
        this.fragment = fragment;
        this.alarmId = alarmId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlarmItem.delete(fragment.getActivity(), alarmId);
        fragment.getLoaderManager().restartLoader(0, null, fragment.alarmsCallbacks);
    }
}
