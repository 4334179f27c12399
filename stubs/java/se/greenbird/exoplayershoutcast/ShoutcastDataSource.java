/* Stand-in for the exoplayer-shoutcast plugin (not served): asks the server for ICY metadata
 * (Icy-MetaData: 1), returns only the audio bytes, and takes out the metadata block that follows
 * every icy-metaint bytes: one length byte N, then N * 16 bytes of text such as
 * StreamTitle='Artist - Song';, padded with zeros. */
package se.greenbird.exoplayershoutcast;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

final class ShoutcastDataSource implements DataSource {
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);
    private static final Pattern CHANNELS = Pattern.compile("channels=(\\d+)");

    private final Call.Factory callFactory;
    private final String userAgent;
    private final ShoutcastMetadataListener listener;
    private Call call;
    private Response response;
    private InputStream input;
    private boolean closed;
    private Thread reader;
    private int metaInterval;
    private int untilMetadata;

    ShoutcastDataSource(Call.Factory callFactory, String userAgent, ShoutcastMetadataListener listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public long open(Uri uri) throws IOException {
        synchronized (this) {
            if (closed) {
                throw new IOException("Data source closed");
            }
            call = callFactory.newCall(new Request.Builder().url(uri.toString())
                    .header("User-Agent", userAgent).header("Icy-MetaData", "1").build());
        }
        reader = Thread.currentThread();
        response = call.execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " from " + uri);
        }
        String interval = response.header("icy-metaint");
        metaInterval = interval == null ? 0 : Integer.parseInt(interval.trim());
        untilMetadata = metaInterval;
        input = response.body().byteStream();
        return -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (metaInterval > 0 && untilMetadata == 0) {
            readMetadata();
            untilMetadata = metaInterval;
        }
        int length = metaInterval > 0 ? Math.min(readLength, untilMetadata) : readLength;
        int read = input.read(buffer, offset, length);
        if (read > 0 && metaInterval > 0) {
            untilMetadata -= read;
        }
        return read;
    }

    private void readMetadata() throws IOException {
        int length = input.read();
        if (length <= 0) {
            if (length < 0) {
                throw new EOFException();
            }
            return;
        }
        byte[] block = new byte[length * 16];
        int filled = 0;
        while (filled < block.length) {
            int read = input.read(block, filled, block.length - filled);
            if (read < 0) {
                throw new EOFException();
            }
            filled += read;
        }
        Matcher title = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
        if (title.find() && listener != null) {
            Matcher channels = CHANNELS.matcher(String.valueOf(response.header("ice-audio-info")));
            // 'Artist - Song' gives artist and song, a title without " - " is a show, and an empty
            // title gives an empty artist and song.
            String text = title.group(1).trim();
            int split = text.indexOf(" - ");
            String artist = split >= 0 ? text.substring(0, split).trim() : text.isEmpty() ? "" : null;
            String song = split >= 0 ? text.substring(split + 3).trim() : text.isEmpty() ? "" : null;
            listener.onMetadataReceived(new Metadata(artist, song, artist == null ? text : null,
                    channels.find() ? channels.group(1) : null, response.header("icy-br"), response.header("icy-url"),
                    response.header("icy-genre"), response.header("icy-name")));
        }
    }

    /**
     * Cancelling the call closes the socket, which ends a read blocked on another thread; the
     * response itself is released only by the thread that reads it.
     */
    @Override
    public void close() {
        synchronized (this) {
            closed = true;
            if (call != null) {
                call.cancel();
            }
        }
        if (response != null && Thread.currentThread() == reader) {
            response.close();
        }
    }
}
