/* Stand-in for the exoplayer-shoutcast plugin (not served): one ICY metadata block with the
 * stream's headers. StreamTitle='Artist - Song' gives artist and song; a title without " - " is a
 * show; an empty title gives an empty artist and song. */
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

    Metadata(String streamTitle, String channels, String bitrate, String url, String genre, String station) {
        int split = streamTitle.indexOf(" - ");
        if (streamTitle.isEmpty()) {
            artist = "";
            song = "";
            show = null;
        } else if (split >= 0) {
            artist = streamTitle.substring(0, split).trim();
            song = streamTitle.substring(split + 3).trim();
            show = null;
        } else {
            artist = null;
            song = null;
            show = streamTitle.trim();
        }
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
