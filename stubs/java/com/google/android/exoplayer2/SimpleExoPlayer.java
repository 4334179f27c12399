/* Stand-in for ExoPlayer 2's player (not served; it drives the audio device, so it plays no
 * sound). It reads the prepared stream for real on a worker thread through the data source of the
 * media source: BUFFERING on prepare, READY once data arrives, ENDED when the stream ends, an error
 * when reading fails. Listener calls arrive on the main thread, and none after release. */
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean playWhenReady;
    private volatile int playbackState = STATE_IDLE;
    private volatile boolean released;
    private volatile DataSource dataSource;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        stop();
        final DataSource opened = source.createDataSource();
        dataSource = opened;
        changeState(STATE_BUFFERING);
        new Thread(() -> load(opened, source.getUri()), "ExoPlayerStandIn:Loader").start();
    }

    private void load(DataSource opened, Uri uri) {
        byte[] buffer = new byte[4096];
        try {
            opened.open(uri);
            boolean first = true;
            int read;
            while ((read = opened.read(buffer, 0, buffer.length)) != -1) {
                if (first && read > 0) {
                    first = false;
                    synchronized (this) {
                        if (dataSource == opened) {
                            post(listener -> listener.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray()));
                            changeState(STATE_READY);
                        }
                    }
                }
            }
            synchronized (this) {
                if (dataSource == opened) {
                    changeState(STATE_ENDED);
                }
            }
        } catch (IOException e) {
            synchronized (this) {
                if (dataSource == opened) {
                    playbackState = STATE_IDLE;
                    post(listener -> listener.onPlayerError(new ExoPlaybackException(e)));
                }
            }
        } finally {
            opened.close();
        }
    }

    /**
     * Reports the state the player is in at this moment; state changes and their reports are made
     * under one lock, so the reports reach the listeners in the order the states changed.
     */
    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        final int state = playbackState;
        post(listener -> listener.onPlayerStateChanged(playWhenReady, state));
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public long getDuration() {
        return TIME_UNSET;
    }

    public synchronized void stop() {
        DataSource current = dataSource;
        dataSource = null;
        playbackState = STATE_IDLE;
        if (current != null) {
            current.close();
        }
    }

    public void release() {
        released = true;
        stop();
        listeners.clear();
    }

    private synchronized void changeState(int state) {
        playbackState = state;
        post(listener -> listener.onPlayerStateChanged(playWhenReady, state));
    }

    private void post(final ListenerCall call) {
        mainHandler.post(() -> {
            if (!released) {
                for (EventListener listener : listeners) {
                    call.on(listener);
                }
            }
        });
    }

    private interface ListenerCall {
        void on(EventListener listener);
    }
}
