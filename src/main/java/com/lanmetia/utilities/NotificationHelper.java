/*
 * Activity launched by the notification's click intents: it reads the "DO" extra, logs the
 * matching label or "Other" for an unknown value, and finishes at once without showing anything.
 */
package com.lanmetia.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NotificationHelper extends Activity  {

    private NotificationHelper ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        Intent intent = getIntent();
        // Assumes a "DO" string extra, which every intent from NotificationController carries; an
        // intent without extras or without that key leaves b or type null and the following call
        // throws.
        Bundle b = intent.getExtras();
        String type = (String) b.get("DO");
        if (type.equals("main")) {
            Log.d("TEXT", "Main");
        } else if (type.equals("stop")) {
            Log.d("TEXT", "stop");
        } else if (type.equals("play")) {
            Log.d("TEXT", "play");
        } else if (type.equals("radio")) {
            Log.d("TEXT", "radio");
        } else if (type.equals("ustream")) {
            Log.d("TEXT", "ustream");
        } else if (type.equals("youtube")) {
            Log.d("TEXT", "youtube");
        } else {
            Log.d("TEXT", "Other");
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
