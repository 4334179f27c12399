/* Stand-in for ExoPlayer 2 (not served; it drives the audio device): the default track selector. */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory factory) {
    }
}
