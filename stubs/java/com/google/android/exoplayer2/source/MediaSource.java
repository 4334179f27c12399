/* Stand-in for ExoPlayer 2 (not served; it drives the audio device): what a player prepares. */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
