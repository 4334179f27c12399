/*
 * Helpers that map the display's current rotation to an orientation: getOrientation returns it as
 * a name, lockOrientation pins the activity to it, and unlockOrientation hands the choice back to
 * the system.
 */
package com.lanmetia.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Surface;
import android.view.WindowManager;

public class Orientation {

    //Utility Functions
    //See the ActivityInfos documentation for other screen orientation modes.
    public void unlockOrientation(Activity activity) {
        // UNSPECIFIED lets the system pick the orientation again, undoing lockOrientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public String getOrientation(Activity activity) {
        int orientation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();
        // Surface rotations come in four steps of 0, 90, 180 and 270 degrees; the default branch
        // covers ROTATION_270.
        switch (orientation) {
            case Surface.ROTATION_0: // 0
                return "SCREEN_ORIENTATION_PORTRAIT";
            case Surface.ROTATION_90: // 90
                return "SCREEN_ORIENTATION_LANDSCAPE";
            case Surface.ROTATION_180: // 180
                return "SCREEN_ORIENTATION_REVERSE_PORTRAIT";
            default:
                return "SCREEN_ORIENTATION_REVERSE_LANDSCAPE";
        }
    }

    public void lockOrientation(Activity activity) {
        int currentOrientation = activity.getRequestedOrientation();
        int orientation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();
        // Same rotation-to-orientation mapping as getOrientation, e.g. ROTATION_90 gives
        // SCREEN_ORIENTATION_LANDSCAPE, so the activity stays in whatever way it is held now.
        switch (orientation) {
            case Surface.ROTATION_0: // 0
                currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90: // 90
                currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180: // 180
                currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            default:
                currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
        }
        // Until unlockOrientation runs, rotating the device no longer changes the activity's
        // orientation.
        activity.setRequestedOrientation(currentOrientation);
    }
}
