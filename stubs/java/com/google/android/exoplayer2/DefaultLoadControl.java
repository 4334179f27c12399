/* Stand-in for ExoPlayer 2 (not served; it drives the audio device): the default buffering policy. */
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
