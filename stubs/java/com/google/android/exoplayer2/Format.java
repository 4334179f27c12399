/* Stand-in for ExoPlayer 2 (not served; it drives the audio device): an audio format, never reported. */
package com.google.android.exoplayer2;

public class Format {
}
