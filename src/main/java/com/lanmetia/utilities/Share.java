/*
 * Builds share intents for a station and hands them to the system chooser through the activity it
 * was given. Both methods send the same text from shareText, which names the station and the app
 * and links to the app's store page by package name; the screenshot path adds a PNG attachment.
 */
package com.lanmetia.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.lanmetia.radio.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shares a station: as text naming it with the app's store link, or with a screenshot of the
 * activity's screen.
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
     * The screen is drawn into a PNG in the app's pictures folder and shared through the app's
     * FileProvider. A failure is only shown as a toast.
     */
    public void shareStationScreenshots(String stationName) {
        try {
            View screen = activity.getWindow().getDecorView().getRootView();
            // The root view's current size sets the bitmap size; a view not yet laid out has zero
            // width or height, which makes createBitmap throw and ends in the toast.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            // getExternalFilesDir can return null when shared storage is unavailable; the
            // resulting exception also lands in the catch.
            File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            folder.mkdirs();
            // The fixed name means each share overwrites the previous screenshot.
            File file = new File(folder, "screenshot.png");
            FileOutputStream out = new FileOutputStream(file);
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/png");
            send.putExtra(Intent.EXTRA_TEXT, shareText(stationName));
            // The authority is the package name plus ".fileprovider", which must match the
            // provider declared for the app or getUriForFile throws; the read grant lets the
            // receiving app open the content URI.
            send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(send, "SHARE " + stationName));
        } catch (Exception e) {
            e.printStackTrace();
            new Toast(context).showToast(context.getString(R.string.toast_unknown_error));
        }
    }
}
