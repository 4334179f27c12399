/* Stand-in for ExoPlayer 2 (not served; it drives the audio device): playback speed and pitch, never changed. */
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
