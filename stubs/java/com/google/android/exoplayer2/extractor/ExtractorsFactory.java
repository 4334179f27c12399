/* Stand-in for ExoPlayer 2 (not served; it drives the audio device): the container parsers; the stand-in reads the bytes without parsing them. */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
