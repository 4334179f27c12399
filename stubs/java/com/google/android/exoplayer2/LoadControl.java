/* Stand-in for ExoPlayer 2 (not served; it drives the audio device): buffering policy. */
package com.google.android.exoplayer2;

public interface LoadControl {
}
