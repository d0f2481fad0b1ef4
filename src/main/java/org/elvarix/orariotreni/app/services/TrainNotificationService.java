/*
 * Shows and refreshes an ongoing notification with the live status of one train.
 * showTrainNotification builds the title and text from any search error or from the train's
 * realtime data. It attaches three PendingIntents: open TrainDetailsActivity, refresh through this
 * service's "updateTrainNotification" action, and dismiss through NotificationService.
 * onHandleIntent handles a refresh by searching again with the name, agency and stations stored in
 * the intent, then calling showTrainNotification with the result or the error. Each refresh
 * reposts under the same tag, so the existing notification is updated in place.
 */
package org.elvarix.orariotreni.app.services;

import app.common.util.helpers.Analytics;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import java.net.HttpURLConnection;
import java.util.List;

import org.joda.time.DateTime;
import org.elvarix.orariotreni.app.activities.TrainDetailsActivity;
import org.elvarix.orariotreni.app.pro.services.NotificationService;
import org.elvarix.orariotreni.model.Realtime;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.net.NetworkException;
import org.elvarix.orariotreni.net.TrainSearch;
import org.elvarix.orariotreni.net.TrainSearchException;
import org.elvarix.treni_lite.R;

public class TrainNotificationService extends IntentService {
    /**
     * Channel id for train notifications; the user-visible channel name comes from
     * R.string.train_status.
     */
    private static final String CHANNEL_ID = "trains";
    /** Android 12 and later require a PendingIntent to say whether it is mutable. */
    private static final int PENDING_FLAGS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;

    public TrainNotificationService() {
        super("TrainNotificationService");
    }

    /** The channel with that id and name (the train or the ticket notifications), made on Android 8 and later (which post into a channel only). */
    public static String channel(Context context, String id, int name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW posts the ongoing status without sound, so each refresh does not
            // alert the user again.
            NotificationChannel channel = new NotificationChannel(id, context.getString(name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // The id is returned on every API level so it can be passed straight to
        // NotificationCompat.Builder.
        return id;
    }

    /** The text of a failed train search, for the notification and the route screen. */
    public static int searchErrorText(boolean connectionError, int errorCode) {
        // A connection error comes first, whatever errorCode is. Codes with no branch, such as 666
        // from onHandleIntent, get error_generic.
        if(connectionError) {
            return R.string.connection_error;
        }
        else if(errorCode == 1003) {
            return R.string.search_error_error;
        }
        else if(errorCode == 1002) {
            return R.string.search_error_maintenance;
        }
        else if(errorCode == HttpURLConnection.HTTP_NOT_FOUND) {
            return R.string.train_not_found;
        }
        else {
            return R.string.error_generic;
        }
    }

    public static void showTrainNotification(Context context, Train train, boolean connectionError, int errorCode) {
        // The tag is built only from agency and category, so trains sharing those are told apart
        // by the id alone.
        String notificationTag = "train:" + train.agency + ":" + train.category;
        // The id is the hash of train.toString(), so posting the same train again replaces its
        // notification rather than adding one.
        int notificationId = train.toString().hashCode();

        String trainDescription = train.toShortString();
        // The destination is added only when there are more than two stops. For example, three
        // stops with the last at "Roma" give the short name plus " " + to_destination + " Roma".
        if(train.stops != null && train.stops.size() > 2) {
            trainDescription += " " + context.getString(R.string.to_destination) + " " + train.stops.get(train.stops.size() - 1).station;
        }

        CharSequence contentTitle;
        String contentText = null;
        // A search failure replaces all realtime data in the title, and contentText stays null.
        if(connectionError || errorCode != 0) {
            contentTitle = context.getString(searchErrorText(connectionError, errorCode));
        }
        else {
            Realtime realtime = train.realtime;
            if (realtime != null) {
                if (realtime.errorCode != 0) {
                    // The provider name prefixes only the maintenance, connection and
                    // generic-error messages. A 404 shows no_realtime without a prefix.
                    String errorPrefix = realtime.provider != null && !realtime.provider.isEmpty() ? (realtime.provider + ": ") : "";
                    if (realtime.errorCode == 1002) {
                        contentTitle = errorPrefix + context.getString(R.string.search_error_maintenance);
                    } else if (realtime.errorCode == 1001) {
                        contentTitle = errorPrefix + context.getString(R.string.search_error_connection);
                    } else if (realtime.errorCode == 1003) {
                        contentTitle = errorPrefix + context.getString(R.string.search_error_error);
                    } else if (realtime.errorCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        contentTitle = context.getString(R.string.no_realtime);
                    } else {
                        contentTitle = context.getString(R.string.error_generic);
                    }
                } else if (!realtime.departed) {
                    if (train.stops != null && !train.stops.isEmpty()) {
                        contentTitle = context.getString(R.string.scheduled_departure);
                        contentText = train.stops.get(0).departureTime + " " + train.stops.get(0).station;
                    } else {
                        contentTitle = context.getString(R.string.notification_train_empty_message);
                    }
                } else {
                    // The last checkpoint is shown only while the train has not arrived and a
                    // non-empty checkpoint time exists. After arrival only the status title
                    // remains.
                    if (!realtime.arrived && realtime.checkpointTime != null && !realtime.checkpointTime.isEmpty()) {
                        contentText = "@ " + realtime.checkpointTime + " " + realtime.checkpointLocation;
                    }
                    // The status string is parsed as HTML, which is why contentTitle is a
                    // CharSequence rather than a String.
                    contentTitle = Html.fromHtml(context.getString(R.string.train_status) + ": " + Analytics.formatRealtimeStatus(context, realtime));
                }
            } else {
                contentTitle = context.getString(R.string.notification_train_empty_message);
            }
        }

        // done, displays a "train info" notification
        Intent trainDetailsIntent = new Intent(context, TrainDetailsActivity.class);
        // NO_HISTORY keeps the details screen off the back stack once the user leaves it.
        trainDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        trainDetailsIntent.putExtra("name", train.name);
        trainDetailsIntent.putExtra("agency", train.agency);
        if(train.stops != null && !train.stops.isEmpty()) {
            trainDetailsIntent.putExtra("from", train.stops.get(0).station);
            trainDetailsIntent.putExtra("to", train.stops.get(train.stops.size() - 1).station);
        }
        // Using notificationId as the request code keeps each train's PendingIntents separate;
        // without an update flag an existing match is reused with its old extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, trainDetailsIntent, PENDING_FLAGS);

        // refresh button pending intent
        Intent updateTrainIntent = new Intent(context, TrainNotificationService.class);
        // The refresh intent carries everything onHandleIntent needs to search again: name,
        // category, agency and the first and last stations.
        updateTrainIntent.setAction("updateTrainNotification");
        updateTrainIntent.putExtra("name", train.name);
        updateTrainIntent.putExtra("category", train.category);
        updateTrainIntent.putExtra("agency", train.agency);
        if(train.stops != null && !train.stops.isEmpty()) {
            updateTrainIntent.putExtra("from", train.stops.get(0).station);
            updateTrainIntent.putExtra("to", train.stops.get(train.stops.size() - 1).station);
        }
        PendingIntent updatePendingIntent = PendingIntent.getService(context, notificationId, updateTrainIntent, PENDING_FLAGS);

        // remove button pending intent
        Intent cancelIntent = new Intent(context, NotificationService.class);
        cancelIntent.setAction("cancelNotification");
        // The cancel intent carries this notification's own tag and id, so the dismiss button
        // removes exactly this notification.
        cancelIntent.putExtra("notificationTag", notificationTag);
        cancelIntent.putExtra("notificationId", notificationId);
        PendingIntent cancelPendingIntent = PendingIntent.getService(context, notificationId, cancelIntent, PENDING_FLAGS);

        Notification note;
        // From Android 7 the train description goes in the subtext and the status in the title.
        // MediaStyle shows actions 0 and 1, refresh and dismiss, in the collapsed view.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            note = new NotificationCompat.Builder(context, channel(context, CHANNEL_ID, R.string.train_status))
                    .setDefaults(0)
                    .setOngoing(true)
                    .setSubText(trainDescription)
                    .setSmallIcon(R.drawable.ic_logo)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setTicker(context.getString(R.string.train) + ": " + trainDescription)
                    .setAutoCancel(false)
                    .setColor(0xFF669900)
                    .setContentIntent(contentIntent)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .addAction(R.drawable.ic_reload_nopadding, context.getString(R.string.refresh), updatePendingIntent)
                    .addAction(R.drawable.ic_action_cancel_nopadding, context.getString(R.string.dismiss), cancelPendingIntent)
                    .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1))
                    .build();
        }
        else {
            // On older versions the layout swaps roles: the description is the title, the status
            // is the text, and the checkpoint or departure line is the subtext.
            note = new NotificationCompat.Builder(context, channel(context, CHANNEL_ID, R.string.train_status))
                    .setDefaults(0)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_logo)
                    .setSubText(contentText)
                    .setContentTitle(trainDescription)
                    .setContentText(contentTitle)
                    .setTicker(context.getString(R.string.train) + ": " + trainDescription)
                    .setAutoCancel(false)
                    .setContentIntent(contentIntent)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .addAction(R.drawable.ic_reload_nopadding, context.getString(R.string.refresh), updatePendingIntent)
                    .addAction(R.drawable.ic_action_cancel_nopadding, context.getString(R.string.dismiss), cancelPendingIntent)
                    .build();
        }

        // Reposting with the same tag and id replaces the previous notification for this train.
        NotificationManagerCompat.from(context).notify(notificationTag, notificationId, note);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("updateTrainNotification".equals(action)) {
            String name = intent.getStringExtra("name");
            String agency = intent.getStringExtra("agency");
            String category = intent.getStringExtra("category");
            String departure = intent.getStringExtra("from");
            String arrival = intent.getStringExtra("to");
            Train train = null;
            int errorCode = 0;
            boolean connectionError = false;
            // The search always uses the current time, whatever day the notification was first
            // created.
            final DateTime date = new DateTime();
            try {
                List<Train> trains = TrainSearch.getInstance().from(departure).to(arrival).search(agency, name, date);
                // Only a single result is accepted. Zero or several results fall to the 666 code,
                // which searchErrorText turns into error_generic.
                if (trains.size() == 1) {
                    train = trains.get(0);
                } else {
                    // no unique match
                    errorCode = 666;
                }
            } catch (TrainSearchException e) {
                errorCode = e.getErrorCode();
            } catch (NetworkException e) {
                connectionError = true;
            }
            // After a failure a blank Train is used so the error notification can still be posted.
            if(train == null) {
                train = new Train();
            }
            // Agency, category and name are taken from the intent even after a successful search,
            // so the tag is built from the same values as the notification being refreshed.
            train.agency = agency;
            train.category = category;
            train.name = name;
            showTrainNotification(this, train, connectionError, errorCode);
        }
    }
}
