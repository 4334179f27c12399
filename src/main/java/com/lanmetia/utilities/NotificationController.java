/*
 * Posts an ongoing notification built from a custom RemoteViews layout whose views each open
 * NotificationHelper with a different "DO" extra. Initialize stores the context and
 * NotificationManager, builds the notification, has configureListeners wire the click intents onto
 * the layout, then posts it under the caller's id. configureListeners reads the context field, so
 * it works only after Initialize has set it.
 */
package com.lanmetia.utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.lanmetia.radio.R;

public class NotificationController extends Notification {
    Context context;
    NotificationManager notificationManager;
    NotificationCompat.Builder builder;

    /**
     * Posting again with the same notificationId replaces the earlier notification rather than
     * adding a second one.
     */
    public void Initialize(Context context, int notificationId) {

        this.context = context;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        CharSequence tickerText = this.context.getResources().getText(R.string.app_name);
        long when = System.currentTimeMillis();

        Notification notification = new Notification.Builder(context)
                .getNotification();
        notification.when = when;
        notification.tickerText = tickerText;
        notification.icon = R.drawable.icon;

        RemoteViews remote = new RemoteViews(context.getPackageName(),
                R.layout.notification_layout);

        // The layout gets every click target before it is attached and posted, so the notification
        // shown already carries them all.
        configureListeners(remote);
        notification.contentView = remote;
        // FLAG_ONGOING_EVENT keeps the user from dismissing the notification by swipe or
        // clear-all.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Each PendingIntent gets its own request code, 0 to 5. The system treats intents that differ
     * only in extras as the same, so with one shared code and flags 0 every button would get back
     * the first PendingIntent and send its "DO" value, e.g. "main" for play.
     */
    public void configureListeners(RemoteViews remote) {

        // Handle Buttons

        Intent appIntent = new Intent(context, NotificationHelper.class).putExtra(
                "DO", "main");

        PendingIntent pendingAppIntent = PendingIntent
                .getActivity(context, 0, appIntent, 0);
        // Tapping anywhere on notificationHolder sends "main".
        remote.setOnClickPendingIntent(R.id.notificationHolder,
                pendingAppIntent);

        Intent radio = new Intent(context, NotificationHelper.class).putExtra(
                "DO", "radio");
        PendingIntent pendingRadioIntent = PendingIntent.getActivity(context, 1,
                radio, 0);
        remote.setOnClickPendingIntent(R.id.radio, pendingRadioIntent);

        Intent ustream = new Intent(context, NotificationHelper.class).putExtra(
                "DO", "ustream");
        PendingIntent pendingUstreamIntent = PendingIntent.getActivity(context, 2,
                ustream, 0);
        remote.setOnClickPendingIntent(R.id.ustream, pendingUstreamIntent);

        Intent youtube = new Intent(context, NotificationHelper.class).putExtra(
                "DO", "youtube");
        PendingIntent pendingYoutubeIntent = PendingIntent.getActivity(context, 3,
                youtube, 0);
        remote.setOnClickPendingIntent(R.id.youtube, pendingYoutubeIntent);

        Intent stop = new Intent(context, NotificationHelper.class).putExtra(
                "DO", "stop");
        PendingIntent pendingStopIntent = PendingIntent.getActivity(context, 4,
                stop, 0);
        remote.setOnClickPendingIntent(R.id.mediaControllerStop, pendingStopIntent);

        Intent play = new Intent(context, NotificationHelper.class).putExtra(
                "DO", "play");
        PendingIntent pendingPlayIntent = PendingIntent.getActivity(context, 5,
                play, 0);
        remote.setOnClickPendingIntent(R.id.mediaControllerPlay, pendingPlayIntent);
    }
}
