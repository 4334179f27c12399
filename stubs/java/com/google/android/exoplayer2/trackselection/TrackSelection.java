/* Stand-in for ExoPlayer 2 (not served; it drives the audio device): a track choice. */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
