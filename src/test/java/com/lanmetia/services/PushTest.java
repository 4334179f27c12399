/*
 * Starts the two Firebase services under Robolectric with hand-built intents and checks their
 * effects: whether the messaging service posts a notification, and the token the instance-ID
 * service saves through GetThis. Each test builds its service and runs onCreate and then
 * onStartCommand before it reads the shadowed NotificationManager or the stored value. The checks
 * therefore see only what that one start produced.
 */
package com.lanmetia.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanmetia.radio.MainActivity;
import com.lanmetia.utilities.GetThis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void messageWithANotificationPostsOneThatOpensTheMainScreen() {
        // The extras mimic a Firebase push: gcm.notification.body is the notification payload's
        // body, while region is a plain data entry. The data-only test keeps the region and drops
        // only the body.
        Intent push = new Intent(app, MyFirebaseMessagingService.class).putExtra("from", "/topics/news")
                .putExtra("gcm.notification.body", "New stations added").putExtra("region", "Cebu");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service must post under id 0, because getNotification gives null for an id nothing
        // was posted under, and the next line would then fail with a NullPointerException.
        Notification shown = shadowOf(nm).getNotification(0);
        assertEquals("New stations added", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the intent wrapped in the PendingIntent, so its target component
        // can be compared with MainActivity.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessagePostsNothing() {
        Intent push = new Intent(app, MyFirebaseMessagingService.class).putExtra("from", "/topics/news").putExtra("region", "Cebu");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // size counts every notification posted under any id, so this fails if a data-only message
        // posts one.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void tokenRefreshIsStored() {
        Intent refresh = new Intent(app, MyFirebaseInstanceIDService.class).putExtra("token", "token-42");
        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
        // Idling the main looper runs the work queued on the main thread before the stored token
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With the empty default, a token that was never stored fails the check as an empty string
        // rather than as a null.
        assertEquals("token-42", new GetThis(app).getThisString("token", ""));
    }
}
