/*
 * When Firebase reports a new registration token, the service asks FirebaseMessaging for the
 * current token and stores it under the "token" key through GetThis. A failed or null lookup
 * stores nothing.
 */
package com.lanmetia.services;

import android.util.Log;

import com.lanmetia.utilities.GetThis;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    private static final String TAG = "Firebase Instance";

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        // The refreshedToken argument is not stored; the saved value comes from the result of this
        // asynchronous getToken() call.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }
            // Get new FCM registration token
            if (task.getResult() != null) {
                String token = task.getResult();
                Log.d(TAG, "Token refreshed");
                GetThis pref = new GetThis(getApplicationContext());
                pref.saveThisString("token", token);
            }
        });
    }
}
