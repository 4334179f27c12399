/* Stand-in for ExoPlayer 2 (not served; it drives the audio device): a playback error, here always a failure to read the stream. */
package com.google.android.exoplayer2;

import java.io.IOException;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(IOException cause) {
        super(cause);
    }
}
