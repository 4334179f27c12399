/* Stand-in for ExoPlayer 2 (not served; it drives the audio device): picks the tracks to play. */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
