/* Stand-in for ExoPlayer 2 (not served; it drives the audio device): the default bandwidth estimate. */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {
}
