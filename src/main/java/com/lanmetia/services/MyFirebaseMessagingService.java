/*
 * Turns an incoming Firebase message into a system notification. onMessageReceived logs the sender
 * and any data payload. Only when the message has a notification part does it pass that body to
 * sendNotification, which builds a notification that opens MainActivity. The title starts as the
 * pro or free app name and is then passed through GetThis with the "name" key.
 */
package com.lanmetia.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lanmetia.radio.MainActivity;
import com.lanmetia.radio.R;
import com.lanmetia.utilities.GetAppType;
import com.lanmetia.utilities.GetThis;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static String TAG = "MessageService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message Data:" + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }


    private void sendNotification(String messageBody) {
        GetThis gt = new GetThis(getApplicationContext());
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT makes the tap intent usable once. CLEAR_TOP brings up
        // MainActivity with any activities above it cleared.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Devices on Lollipop (API 21) or newer get notification_icon; older ones get the other
        // drawable.
        int notification_icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                R.drawable.notification_icon : R.drawable.notification_icon_b5;

        String title = getResources().getString(R.string.app_name_pro);
        boolean isFree = (new GetAppType(getApplicationContext()).isFree());
        if (isFree) {
            title = getResources().getString(R.string.app_name);
        }
        // The chosen app name is passed with the "name" key, and whatever getThisString returns
        // becomes the title.
        title = gt.getThisString("name", title);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(notification_icon)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the id is always 0, each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
