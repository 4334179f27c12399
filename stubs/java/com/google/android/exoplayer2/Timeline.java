/* Stand-in for ExoPlayer 2 (not served; it drives the audio device): a live stream has no timeline. */
package com.google.android.exoplayer2;

public class Timeline {
}
