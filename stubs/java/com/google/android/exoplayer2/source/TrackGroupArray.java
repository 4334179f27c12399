/* Stand-in for ExoPlayer 2 (not served; it drives the audio device): the tracks of a stream; a radio stream has one audio track. */
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
