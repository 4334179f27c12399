/* Stand-in for ExoPlayer 2 (not served; it drives the audio device): decoder statistics, never reported. */
package com.google.android.exoplayer2.decoder;

public class DecoderCounters {
}
