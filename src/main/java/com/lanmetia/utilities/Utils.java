package com.lanmetia.utilities;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
    /**
     * Reads until read returns -1. Neither stream is closed here, and any exception ends the copy
     * with a log line and is passed on to the caller, whose copy is then incomplete.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        try {
            // Data moves in chunks of 4096 bytes. Only count bytes are written each time, since
            // the last read is usually short.
            final int buffer_size = 4096;
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);

                if (count == -1) {
                    Log.d("COPY", "File Copied");
                    break;
                }

                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            Log.d("COPY", "File Copied Error");
            throw ex;
        }
    }
}
