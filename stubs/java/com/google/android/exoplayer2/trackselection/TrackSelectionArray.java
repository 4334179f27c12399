/* Stand-in for ExoPlayer 2 (not served; it drives the audio device): the chosen tracks. */
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
