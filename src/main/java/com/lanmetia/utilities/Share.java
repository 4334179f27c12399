package com.lanmetia.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.lanmetia.radio.R;

/**
 * Shares a station: as text naming it with the app's store link, or with a screenshot of the
 * activity's screen stored in the device's pictures.
 */
public class Share {
    private Context context;
    private Activity activity;

    public Share(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    private String shareText(String stationName) {
        return "Listening to " + stationName + " on " + context.getString(R.string.app_name)
                + ". Get the app: https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public void shareStationNew(String stationName) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, shareText(stationName));
        activity.startActivity(Intent.createChooser(send, "SHARE " + stationName));
    }

    /**
     * The screen is drawn into a bitmap and inserted into MediaStore, which needs the storage
     * permission the players ask for first. A failure is only shown as a toast.
     */
    public void shareStationScreenshots(String stationName) {
        try {
            View screen = activity.getWindow().getDecorView().getRootView();
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            String stored = MediaStore.Images.Media.insertImage(context.getContentResolver(), shot, stationName, shareText(stationName));
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/png");
            send.putExtra(Intent.EXTRA_TEXT, shareText(stationName));
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse(stored));
            activity.startActivity(Intent.createChooser(send, "SHARE " + stationName));
        } catch (Exception e) {
            e.printStackTrace();
            new Toast(context).showToast(context.getString(R.string.toast_unknown_error));
        }
    }
}
