/* Stand-in for ExoPlayer 2 (not served; it drives the audio device): transfer progress listener. */
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
