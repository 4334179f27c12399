/* Stand-in for the exoplayer-shoutcast plugin (not served): one ICY metadata block with the
 * stream's headers. */
package se.greenbird.exoplayershoutcast;

public class Metadata {
    private final String artist;
    private final String song;
    private final String show;
    private final String channels;
    private final String bitrate;
    private final String url;
    private final String genre;
    private final String station;

    public Metadata(String artist, String song, String show, String channels, String bitrate, String url,
                    String genre, String station) {
        this.artist = artist;
        this.song = song;
        this.show = show;
        this.channels = channels;
        this.bitrate = bitrate;
        this.url = url;
        this.genre = genre;
        this.station = station;
    }

    public String getArtist() {
        return artist;
    }

    public String getSong() {
        return song;
    }

    public String getShow() {
        return show;
    }

    public String getChannels() {
        return channels;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getUrl() {
        return url;
    }

    public String getGenre() {
        return genre;
    }

    public String getStation() {
        return station;
    }
}
