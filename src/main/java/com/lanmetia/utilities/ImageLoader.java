package com.lanmetia.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one image into the app's cache folder, named from its url, and decodes it. A cached
 * file is decoded without downloading again.
 */
public class ImageLoader {
    private File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = context.getCacheDir();
    }

    /**
     * Returns null when the url cannot be fetched or the file is no image.
     */
    public Bitmap getBitmap(String url) {
        File f = new File(cacheDir, "logo_" + Integer.toHexString(url.hashCode()));
        if (!f.exists()) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                InputStream is = conn.getInputStream();
                OutputStream os = new FileOutputStream(f);
                Utils.CopyStream(is, os);
                os.close();
                is.close();
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                f.delete();
                return null;
            }
        }
        return BitmapFactory.decodeFile(f.getPath());
    }
}
