package org.elvarix.orariotreni.app.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

import org.elvarix.orariotreni.app.utils.AdBannerManager;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.treni_lite.R;

/**
 * Sends the shown train to the chosen widget of the home-screen widget app: the widget's row of
 * that app's provider (by its wid) gets the train's name, category, agency and the starred
 * title. When that app does not take it, the offer to install it.
 */
class WidgetPickListener implements DialogInterface.OnClickListener {
    private final TrainRouteFragment fragment;
    private final int[] widgetIds;

    WidgetPickListener(TrainRouteFragment fragment, int[] widgetIds) {
        this.fragment = fragment;
        this.widgetIds = widgetIds;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = fragment.getActivity();
        Train train = fragment.getTrain();
        ContentValues values = new ContentValues();
        values.put("name", train.name);
        values.put("category", train.category);
        values.put("agency", train.agency);
        values.put("title", fragment.starredTrain != null ? fragment.starredTrain.title : null);
        try {
            activity.getContentResolver().update(Uri.parse("content://railwidget.provider.example/trains"), values,
                    "wid=?", new String[]{String.valueOf(widgetIds[which])});
            Toast.makeText(activity, R.string.widget_train_sent, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            AdBannerManager.showWidgetAd(activity);
        }
    }
}
