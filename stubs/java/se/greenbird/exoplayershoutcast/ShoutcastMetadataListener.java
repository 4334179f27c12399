/* Stand-in for the exoplayer-shoutcast plugin (not served): told of each ICY metadata block. */
package se.greenbird.exoplayershoutcast;

public interface ShoutcastMetadataListener {
    void onMetadataReceived(Metadata data);
}
