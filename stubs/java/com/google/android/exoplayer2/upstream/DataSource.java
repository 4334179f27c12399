/* Stand-in for ExoPlayer 2 (not served; it drives the audio device): where a player reads a stream's bytes; read returns -1 at the end. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    long open(Uri uri) throws IOException;

    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close();

    interface Factory {
        DataSource createDataSource();
    }
}
