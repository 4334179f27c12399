/* Stand-in for ExoPlayer 2 (not served; it drives the audio device): the default container parsers. */
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
}
