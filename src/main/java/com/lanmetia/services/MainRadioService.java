/*
 * Plays an internet radio stream inside a foreground Android service and keeps a media
 * notification, audio focus, call state, a play-time counter and a sleep timer in step with the
 * player. Screens bind through RadioBinder and call setupPlayer, exoPause and exoStop, while the
 * player's state callbacks set the isPlaying, isPaused, isStopped, isBuffering and isReconnecting
 * flags and broadcast MODE_ strings. updateNotificationType reads those flags together with
 * openbundle to choose the notification's title, tap target and buttons, and the buttons broadcast
 * back to NotificationReceiver. Stream URLs and the last server are kept through GetThis under
 * "streams", "stream_N" and "lastserver", and reconnect picks the next one after an error or the
 * end of a stream. onCreate builds the notification builder that every notification update reuses,
 * and onDestroy releases the player, timers, listeners and focus requests.
 */
package com.lanmetia.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.EnvironmentalReverb;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lanmetia.players.CustomRadioPlayerActivity;
import com.lanmetia.players.RadioPlayerActivity;
import com.lanmetia.players.UstreamPlayerActivity;
import com.lanmetia.players.YoutubePlayerActivity;
import com.lanmetia.radio.MainActivity;
import com.lanmetia.radio.R;
import com.lanmetia.radio._Config;
import com.lanmetia.utilities.Connection;
import com.lanmetia.utilities.GetAppType;
import com.lanmetia.utilities.GetThis;
import com.lanmetia.utilities.ImageLoader;
import com.lanmetia.utilities.Logger;
import com.lanmetia.utilities.SyncDatabase;
import com.lanmetia.utilities.TitleCleaner;
import com.lanmetia.utilities.WifiOnlyConnection;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import se.greenbird.exoplayershoutcast.Metadata;
import se.greenbird.exoplayershoutcast.ShoutcastDataSourceFactory;
import se.greenbird.exoplayershoutcast.ShoutcastMetadataListener;

/**
 * Implements ShoutcastMetadataListener so the data source built in setupPlayer reports stream
 * titles to onMetadataReceived. Its own onAudioFocusChange only logs; playback reacts to focus
 * changes through mOnAudioFocusChangeListener instead.
 */
public class MainRadioService extends Service implements ShoutcastMetadataListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Intent actions broadcast with no extras to report player state; a receiver must filter on
     * the same string, so changing a value breaks any listener registered for the old one.
     */
    public final  static String MODE_START_PREPARING = "START_PREPARING";
    public final static String MODE_PREPARED = "PREPARED";
    public final static String MODE_PLAYING = "PLAYING";
    public final static String MODE_STOPPED = "STOPPED";
    public final static String MODE_PAUSED = "PAUSED";
    public final static String MODE_CONNECTING = "CONNECTING";
    public final static String MODE_COMPLETED = "COMPLETED";
    public final static String MODE_ERROR = "ERROR";
    public final static String MODE_NOINTERNET = "NO_INTERNET_CONNECTION";
    public final static String MODE_NORESPONSE = "NO_RESPONSE";
    public final static String MODE_WIFIONLY = "USE_WIFI_ONLY";
    public final static String MODE_RECONNECT = "RECONNECTING";
    public final static String MODE_DESTROYED = "DESTROYED";
    public final static String MODE_PLAYER_CREATED = "CREATED";
    public final static String MODE_STARTED = "STARTED";
    public final static String MODE_DATA_UPDATED = "DATA_UPDATED";
    public final static String MODE_METADATA_UPDATED = "METADATA_UPDATED";

    private _Config conf;
    /**
     * Builds a new _Config on each call; the three action strings below call it once each when the
     * class is initialized, so their suffix is fixed for the life of the process.
     */
    private final static String name(){ return new _Config().getAGENT_NAME(); }

    /**
     * The same constants are both the actions registered in onCreate and the actions of the
     * PendingIntents made by broadcastIntent, so the notification buttons reach the receiver only
     * while both sides use them.
     */
    public final static String STOP_ACTION = "STOP_ACTION_" + name();
    public final static String PLAY_ACTION = "PLAY_ACTION_" + name();
    public final static String PAUSE_ACTION = "PAUSE_ACTION_" + name();

    /**
     * playTimer counts playing seconds, shutTimer drives the sleep countdown and syncTimer
     * triggers the database sync; each Timer runs its tasks on its own background thread.
     */
    private Timer playTimer;
    private Timer shutTimer;
    private Timer syncTimer;
    public Timer metadataTimer;

    private IBinder binder = new RadioBinder();
    private SimpleExoPlayer player;
    /**
     * One client is shared by every ShoutcastDataSourceFactory that setupPlayer creates, so each
     * new player after a reconnect sends its stream requests through the same client.
     */
    private Call.Factory factory = new OkHttpClient.Builder().build();

    private static final String TAG = "MainRadioService";

    private MediaSource audioSource;
    private BandwidthMeter bandwidthMeter;
    private TrackSelection.Factory videoTrackSelectionFactory;
    private TrackSelector trackSelector;
    private LoadControl loadControl;

    private DatabaseReference mDatabase;

    public GetThis gt;

    /**
     * Player state flags, assigned only true or false. updateNotificationType reads isPlaying and
     * isPaused to choose between PAUSE, RESUME and PLAY buttons, and the call and focus handlers
     * read them to decide whether to pause or resume.
     */
    Boolean isPaused = false;
    Boolean isPlaying = false;
    Boolean isStopped = true;
    Boolean isBuffering = false;
    Boolean isReconnecting = false;

    public String playingTime;
    public String shutTime;
    /**
     * Seconds of playback counted by the play timer: -1 before the first play, 0 after
     * stopPlayTimer or exoStop. getPlayingTime treats any value of 0 or less as no time yet.
     */
    private int timeCount = -1;
    /**
     * Seconds left on the sleep timer, set by startShutdownTimer and lowered by one on each tick
     * of its task.
     */
    public int stime = 0;

    private String metaData;
    private String bitrate;

    private static Bitmap albumCover = null;
    private static String album = "";

    NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * Serves as the foreground notification id and as the request code of the notification's
     * PendingIntents.
     */
    int reqcode;

    /**
     * Station data from the opening screen; the keys "type", "id", "station_name" and "weblink"
     * are read from it. setupPlayer keeps the last non-null bundle, so later calls passing null
     * reuse it.
     */
    Bundle openbundle;

    public String APP_NAME;
    NotificationReceiver notificationReceiver = new NotificationReceiver();
    int sid = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get the RadioBinder and call this instance directly, which works only
        // inside the same process.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when a client binds again, and onRebind
        // then restarts the service with keepAlive(true).
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start request, including the one keepAlive(true) sends, broadcasts
        // MODE_PLAYER_CREATED. START_STICKY asks the system to recreate the service if it is
        // killed, in which case the intent can be null; it is not read here.
        sendBroadcast(new Intent(MODE_PLAYER_CREATED));
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        gt = new GetThis(this);
        conf = new _Config();
        Random random = new Random();
        // nextInt(9001) yields 0 to 9000, so reqcode lies between 1000 and 10000 inclusive and
        // stays the same for this service instance.
        reqcode = random.nextInt(9001) + 1000;

        try {

            // The same receiver object is registered once per action; unregisterReceiver in
            // onDestroy removes all of its filters together. An exception here is printed and
            // onCreate goes on, leaving the notification buttons with no receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                registerReceiver(notificationReceiver, new IntentFilter(PLAY_ACTION), Context.RECEIVER_EXPORTED);
                registerReceiver(notificationReceiver, new IntentFilter(STOP_ACTION), Context.RECEIVER_EXPORTED);
                registerReceiver(notificationReceiver, new IntentFilter(PAUSE_ACTION), Context.RECEIVER_EXPORTED);

            } else {

                registerReceiver(notificationReceiver, new IntentFilter(PLAY_ACTION));
                registerReceiver(notificationReceiver, new IntentFilter(STOP_ACTION));
                registerReceiver(notificationReceiver, new IntentFilter(PAUSE_ACTION));
            }

        }catch (Exception e){e.printStackTrace(System.out); }

        // Requests audio focus with the service as listener and starts following the call state
        // before any stream exists.
        startCallHandler();

        // onCreate runs on the main thread, so this Handler posts to the main looper; the timer
        // task posts through it so that SyncDatabase.sync runs on the main thread rather than on
        // the Timer's thread.
        final Handler handler = new Handler();
        syncTimer = new Timer();

        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        new SyncDatabase(getApplicationContext()).sync();
                    }
                });
            }
        };

        // 86400000 ms is one day, and times 3 gives 259200000, which still fits in an int; the
        // first delay of 0 runs a sync as soon as the service is created.
        syncTimer.schedule(doAsynchronousTask, 0, 86400000 * 3); // execute every 3 days

        new Logger().log(TAG, "onCreate");

        // The free and paid builds differ only in which string resource supplies APP_NAME here.
        boolean appIsFree = new GetAppType(this.getApplicationContext()).isFree();

        if (appIsFree) APP_NAME = getResources().getString(R.string.app_name);
        else APP_NAME = getResources().getString(R.string.app_name_pro);

        // Called after APP_NAME is set because the channel name and the first notification title
        // both use it.
        NotificationController();
    }

    @Override
    public void onDestroy() {
        // The player is released before the timers, listeners and notifications are cleared and
        // the receiver is unregistered.
        super.onDestroy();

        if (player != null) { player.release(); }
        if (mDatabase != null) {  mDatabase.onDisconnect(); }

        // What onCreate started is stopped with it: the sync, play and sleep timers, the call
        // listener and both audio focus requests.
        syncTimer.cancel();
        stopPlayTimer();
        stopShutdownTimer();
        if (mgr != null) { mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE); }
        if (am != null) { am.abandonAudioFocus(this); }
        // Two focus requests exist, one made with this in startCallHandler and one made with
        // mOnAudioFocusChangeListener in setupPlayer; each is abandoned by its own listener.
        releaseAudioFocusForAudio(this);

        exitNotification();

        if ( notificationReceiver != null ) {
            unregisterReceiver(notificationReceiver);
        }
        Log.d(TAG, "Services Destroyed!!!");
    }

    /**
     * Handed out by onBind; getService gives a bound client this running instance.
     */
    public class RadioBinder extends Binder {
        public MainRadioService getService() {
            return MainRadioService.this;
        }
    }

    // region >> -----------------METADATA---------------------

    @Override
    public void onMetadataReceived(Metadata metadata) {

        new Logger().log("MetaData ", "Metadata Received");
        new Logger().log("MetaData ", "Artist: " + metadata.getArtist() );
        new Logger().log("MetaData ", "Song: " + metadata.getSong() );
        new Logger().log("MetaData ", "Show: " + metadata.getShow() );
        new Logger().log("MetaData ", "Bitrate: " + metadata.getBitrate() );
        new Logger().log("MetaData ", "Genre: " + metadata.getGenre() );
        new Logger().log("MetaData ", "Channels: " + metadata.getChannels() );
        new Logger().log("MetaData ", "Station: " + metadata.getStation() );
        new Logger().log("MetaData ", "URL: " + metadata.getUrl() );

        // Stored as received and returned unchanged by getBitrate.
        bitrate = metadata.getBitrate();

        // Rules, in order. If artist and song are both null, the show name is used, "LIVE!" when
        // the show is empty and "LIVE" when there is none. If only one is null, the other is the
        // text. If both are empty, the text is "LIVE!".
        // If either equals "Advert:", the text is "COMMERCIAL BREAK!". Otherwise it is "artist -
        // song", e.g. "A" and "B" give "A - B".
        if ( metadata.getArtist() == null && metadata.getSong() == null ) {

            if ( metadata.getShow() != null ) {

                if ( "".equals(metadata.getShow()) ) {

                    metaData = "LIVE!";

                } else {

                    metaData = metadata.getShow();
                }

            } else { metaData = "LIVE"; }

        } else if ( metadata.getArtist() == null || metadata.getSong() == null ) {

            metaData = metadata.getArtist() == null ? metadata.getSong() : metadata.getArtist();

        } else if ( "".equals(metadata.getArtist()) && "".equals(metadata.getSong()) ) {

            metaData = "LIVE!";

        } else if ( "Advert:".equals(metadata.getArtist()) || "Advert:".equals(metadata.getSong()) ) {

            metaData = "COMMERCIAL BREAK!";

        } else {

            metaData = metadata.getArtist() + " - " + metadata.getSong();
        }

        // The broadcast carries no extras, so the new text is read through getMetaData on the
        // bound service.
        sendBroadcast(new Intent(MODE_METADATA_UPDATED));
    }

    public String getBitrate() { return bitrate; }
    public String getMetaData() {  return metaData; }
    /**
     * True while a player object exists, including while it is paused or buffering; only exoStop
     * sets player back to null.
     */
    public boolean getRadioStatus() { return player != null; }
    //endregion

    //region >>----------------PLAYER-----------------

    public void updateBundle(Bundle bundle){
        // Replaces the station data and rebuilds the notification's title, tap target and buttons
        // without touching the player.
        openbundle = bundle;
        updateNotificationType("updateBundle()");
    }

    /**
     * Starts a stream: saves the URL as lastserver, checks connectivity and the Wi-Fi-only
     * setting, stops any existing player, builds a new one on a Shoutcast data source and starts
     * it once audio focus is granted. An empty URL does nothing, not even a notification update. A
     * null bundle works only if openbundle was set by an earlier call, since the log lines below
     * read it without a check.
     */
    public void setupPlayer(String playerUrl, Bundle bundle) {

        WifiOnlyConnection usewifionly = new WifiOnlyConnection();

        if (bundle != null) {

            openbundle = bundle;
        }

        Log.d("JORDAN - setupPlayer", "Setup Player URL = " + playerUrl);
        Log.d("JORDAN - setupPlayer", "Station ID = " + openbundle.getInt("id"));
        Log.d("JORDAN - setupPlayer", "Station Name = " + openbundle.getString("station_name"));

        if (!"".equals(playerUrl)) {

            //store location for reconnecting
            gt.saveThisString("lastserver", playerUrl);

            if (new Connection().checkNow(this)) { // CHECK INTERNET CONNECTION - TRUE MEANS OK

                // When checkNow returns false, only MODE_WIFIONLY is broadcast and no player is
                // built.
                if (usewifionly.checkNow(getApplication())) {

                    boolean previouslystop = gt.getThisBoolean("previouslystop", false);

                    Log.d(TAG, "Setup Player URL = " + playerUrl);

                    if (player != null) {

                        // exoStop releases and nulls the old player, stops the play timer, clears
                        // the flags and saves previouslystop before the new player replaces it.
                        exoStop(); //stop the previous player

                    }

                    // Passing this as the metadata listener sends stream title updates to
                    // onMetadataReceived; the user agent string comes from Util.getUserAgent with
                    // the configured agent name.
                    ShoutcastDataSourceFactory dataSourceFactory = new ShoutcastDataSourceFactory(factory, Util.getUserAgent(this, conf.getAGENT_NAME()), null, this);

                    // The two nulls are the event handler and listener, so load events are not
                    // reported to the service; playback errors still reach onPlayerError.
                    audioSource = new ExtractorMediaSource(Uri.parse(playerUrl), dataSourceFactory, new DefaultExtractorsFactory(), null, null);

                    bandwidthMeter = new DefaultBandwidthMeter();
                    videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                    trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
                    loadControl = new DefaultLoadControl();
                    // A new bandwidth meter, track selector, load control and player are built on
                    // every call.
                    player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);

                    // The listener is attached before prepare, so the first buffering and ready
                    // transitions reach it; it is the source of every state broadcast below.
                    player.addListener(new ExoPlayer.EventListener() {

                        @Override
                        public void onLoadingChanged(boolean isLoading) {
                            Log.d("EXOPLAYER", "onLoadingChanged");
                        }
                        @Override
                        public void onPositionDiscontinuity(int reason) { }
                        @Override
                        public void onRepeatModeChanged(int repeatMode) { }
                        @Override
                        public void onSeekProcessed() { }
                        @Override
                        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }

                        @Override
                        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                            switch (playbackState) {
                                // While buffering, the stream counts as stopped and not playing
                                // and the text becomes Loading..., but the buttons are not rebuilt
                                // here; isPaused is left as it was.
                                case ExoPlayer.STATE_BUFFERING:

                                    Log.d("EXOPLAYER", "Buffering...");
                                    sendBroadcast(new Intent(MODE_CONNECTING));
                                    isBuffering = true;
                                    isStopped = true;
                                    isPlaying = false;
                                    isReconnecting = false;
                                    updateNotificationStatus(null, "Loading...");
                                    break;

                                // The end of a live stream is treated as a failure: audio effects
                                // are released and reconnect chooses the next server. The flags
                                // are left unchanged.
                                case ExoPlayer.STATE_ENDED:

                                    Log.d("EXOPLAYER", "Ended");
                                    sendBroadcast(new Intent(MODE_STOPPED));
                                    clearAllEffects();

                                    reconnect();
                                    break;

                                // Idle only clears the flags and broadcasts MODE_STOPPED; the
                                // notification keeps its current text and buttons.
                                case ExoPlayer.STATE_IDLE:
                                    sendBroadcast(new Intent(MODE_STOPPED));
                                    Log.d("EXOPLAYER", "Idle");
                                    isBuffering = false;
                                    isStopped = true;
                                    isPlaying = false;
                                    isReconnecting = false;
                                    break;

                                case ExoPlayer.STATE_READY:

                                    Log.d("EXOPLAYER", "DURATION" + player.getDuration());

                                    // READY with playWhenReady true means audio is playing. The
                                    // play timer starts only when none is running, so after a
                                    // pause and resume the counter continues from the same total.
                                    if (player.getPlayWhenReady()) {

                                        sendBroadcast(new Intent(MODE_PLAYING));

                                        if ( playTimer == null ) {

                                            startPlayTimer();
                                        }

                                        isStopped = false;
                                        isPlaying = true;
                                        isReconnecting = false;
                                        isPaused = false;
                                        updateNotificationType("player.getPlayWhenReady().true");

                                        gt.resetCounter();

                                    } else {

                                        // isPaused is kept, so a paused stream still offers RESUME
                                        // and is resumed at the end of a call or on regaining focus.
                                        sendBroadcast(new Intent(MODE_STOPPED));
                                        isStopped = true;
                                        isPlaying = false;
                                        updateNotificationType("player.getPlayWhenReady().false");
                                    }

                                    isBuffering = false;
                                    Log.d("EXOPLAYER", "Ready to play!");
                                    break;
                            }
                        }

                        @Override
                        public void onPlayerError(ExoPlaybackException error) {

                            Log.d("EXOPLAYER ERROR", "" + error);
                            reconnect();
                        }

                        @Override
                        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) { }

                        @Override
                        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                            metaData = "LIVE!";
                            sendBroadcast(new Intent(MODE_METADATA_UPDATED));
                            Log.d("EXOPLAYER", "onTracksChanged");
                        }

                        @Override
                        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                            Log.d("EXOPLAYER", "Parameters" +playbackParameters);

                        }
                    });

                    player.prepare(audioSource, true, true);

                    // Without focus the player stays prepared with playWhenReady false, and the
                    // READY callback then reports MODE_STOPPED instead of playing.
                    if (requestAudioFocusForAudio(this)) {

                        player.setPlayWhenReady(true); //go play!!!
                    }

                    // Only onAudioSessionId does any work: it stores the player's audio session
                    // id, which getAudioSessionId then returns.
                    player.setAudioDebugListener(new AudioRendererEventListener() {
                        @Override
                        public void onAudioEnabled(DecoderCounters counters) {

                        }

                        @Override
                        public void onAudioSessionId(int sessionId) {
                            setAudioSessionId(sessionId);
                        }

                        @Override
                        public void onAudioInputFormatChanged(Format format) {

                        }

                        @Override
                        public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

                        }

                        @Override
                        public void onAudioDisabled(DecoderCounters counters) {

                        }

                        @Override
                        public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) { }
                    });

                } else {

                    sendBroadcast(new Intent(MODE_WIFIONLY));
                }

            } else { //NOINTERNET

                // No player is built; the notification text and MODE_NOINTERNET report it, and the
                // notification update below still runs.
                updateNotificationStatus(null, getResources().getString(R.string.notification_message_no_internet_connection ));
                sendBroadcast(new Intent(MODE_NOINTERNET));
            }

            // Runs for every non-empty URL whatever the checks found, so the buttons show the
            // flags as they stand now; updateNotificationLogo then puts the station_logo image on
            // the foreground notification.
            updateNotificationType("Setup Player");
            updateNotificationLogo();
        }
    }

    public EnvironmentalReverb getEnvironmentalReverb(){

        return eReverb;
    }

    public BassBoost getBassBoost(){

        return bassBoost;
    }

    /**
     * Audio effect objects; their getters return null until they are assigned, and clearAllEffects
     * releases and nulls each of them.
     */
    private EnvironmentalReverb eReverb;
    private BassBoost bassBoost;
    private Equalizer eq;

    /**
     * Stays 0 until the audio renderer reports a session id.
     */
    private int audioSessionId=0;

    public int getAudioSessionId(){

        return audioSessionId;
    }

    public void setAudioSessionId(int sessionId){

        audioSessionId = sessionId;
    }

    /**
     * Each effect is released in its own try block, so a failure on one still lets the others be
     * released; a field is nulled only when its release call did not throw.
     */
    public void clearAllEffects(){

        if ( eq != null) {

            try{

                eq.release(); eq = null;
                new Logger().log(TAG, "EQUALIZER OFF");

            }catch (Exception e){ e.printStackTrace(System.out); new Logger().log(TAG, e.getMessage()); }
        }

        if ( bassBoost != null){

            try{

                bassBoost.release(); bassBoost = null;
                new Logger().log(TAG, "BASSBOOST OFF");

            }catch (Exception e){ e.printStackTrace(System.out); new Logger().log(TAG, e.getMessage());  }
        }

        if ( eReverb != null){

            try{

                eReverb.release(); eReverb = null;
                new Logger().log(TAG, "SURROUND OFF");

            }catch (Exception e){ e.printStackTrace(System.out); new Logger().log(TAG, e.getMessage()); }
        }
    }

    public Equalizer getEq(){

        return eq;
    }


    /**
     * Releases the player and clears the playing state. Without a player only previouslystop is
     * saved, so a repeated call changes nothing else. Exceptions are printed and not passed on to
     * the caller.
     */
    public void exoStop() {

        try {

            if (player != null) {

                player.stop();
                player.release();

                player=null;
                trackSelector=null;

                sendBroadcast(new Intent(MODE_STOPPED));
                stopPlayTimer();
                // Set here too because stopPlayTimer leaves timeCount unchanged when no timer was
                // running.
                timeCount = 0;

                isPlaying = false;
                isPaused = false;
                isStopped = true;
                isReconnecting = false;
                metaData = "";

                // The buttons are rebuilt before the text is set, so the notification ends up
                // showing Stopped.
                updateNotificationType("Exostop");
                updateNotificationStatus(null, "Stopped");
            }

            gt.saveThisBoolean("previouslystop", true, "Service - exoStop");

        } catch (Exception e) {

            e.printStackTrace(System.out);
        }
    }

    /**
     * Toggles: pauses when isPlaying, otherwise resumes, which is why both PAUSE and RESUME send
     * PAUSE_ACTION. Without a player nothing happens. On resume isPlaying is not set here; the
     * READY callback sets it and rebuilds the buttons.
     */
    public void exoPause() {

        if (player != null) {

            if (isPlaying) {

                player.setPlayWhenReady(false);

                isPaused = true;
                isPlaying = false;
                isStopped = false;
                isReconnecting = false;
                updateNotificationType("Exopause");
                updateNotificationStatus(null, "Paused");

                sendBroadcast(new Intent(MODE_PAUSED));
            } else {

                player.setPlayWhenReady(true);

                isPaused = false;
                isStopped = false;
                isReconnecting = false;
                updateNotificationStatus(null, "[Playing] " + metaData);
            }
        }
    }
    public boolean isPaused() {

        return this.isPaused;
    }

    public Boolean isPlaying() {

        return isPlaying;
    }

    public Boolean isStopped() {

        return isStopped;
    }

    public Boolean isBuffering() {

        return this.isBuffering;
    }

    public Boolean isReconnecting(){

        return this.isReconnecting;
    }

    //endregion

    //region >> -----------------TIMER---------------------

    public void startPlayTimer() {

        // Each call creates a new Timer whose first tick runs at once and then every second on its
        // own thread, so callers check playTimer first, as the READY branch does.
        playTimer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {

                // Ticks count only while playWhenReady is true, so paused time is not added. The
                // player is read once, since a stop on the main thread may null the field.
                SimpleExoPlayer ticking = player;
                if (ticking != null && ticking.getPlayWhenReady()) {

                    int secs, mins, hr;
                    timeCount++;

                    // For timeCount 3725: secs is 5, mins is 62 % 60 = 2 and hr is 1, giving
                    // 01:02:05; for 125 hr is 0 and the result is 02:05.
                    secs = timeCount % 60;
                    mins = (timeCount / 60) % 60;
                    hr = (timeCount / 60) / 60;

                    if (hr > 0) {
                        playingTime = String.format("%02d:%02d:%02d", hr, mins, secs);
                    } else {
                        playingTime = String.format("%02d:%02d", mins, secs);
                    }

                    // The notification text is updated from the Timer's thread once per counted
                    // second.
                    updateNotificationStatus(null, "[" + playingTime + "] " + metaData);
                }
            }
        };

        playTimer.schedule(timerTask, 0, 1000);
    }

    public void stopPlayTimer() {

        if ( playTimer != null ) {

            playTimer.cancel();
            playTimer = null;
            timeCount = 0;
        }
    }

    public String getPlayingTime() {

        // Returns --:-- until the first counted second and also clears playingTime, so a value
        // from before a stop is not returned.
        if (timeCount <= 0) {

            playingTime = "";
            return "--:--";
        }

        return playingTime;
    }
    //endregion

    //region >> -----------------SHUTDOWN---------------------

    public void startShutdownTimer(int stime) {

        this.stime = stime;

        if ( shutTimer != null ) {
            shutTimer.cancel();
            shutTimer = null;
        }

        shutTimer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {

                (MainRadioService.this.stime)--;

                int secs, mins, hr;

                secs = (MainRadioService.this.stime) % 60;
                mins = ((MainRadioService.this.stime) / 60) % 60;
                hr = ((MainRadioService.this.stime) / 60) / 60;
                shutTime = String.format("%02d:%02d:%02d", hr, mins, secs);

                if (MainRadioService.this.stime < 1) {

                    if (player != null && player.getPlayWhenReady()) {

                        exoStop();
                    }
                    stopShutdownTimer();
                    new Logger().log(TAG, "STOP FROM TIMER");
                }
            }
        };

        shutTimer.schedule(timerTask, 0, 1000);
    }

    public void stopShutdownTimer() {

        if ( shutTimer != null) {
            shutTimer.cancel();
            shutTimer = null;
        }
    }

    /**
     * Returns TIMER when no countdown runs or it has reached zero, and reaching zero here also
     * cancels it. Otherwise it returns the last formatted value, e.g. 01:00:00 after the first
     * tick from 3601.
     */
    public String getShutdownTimer() {

        if (stime < 1) {

            stopShutdownTimer();
            return "TIMER";
        }

        if ( shutTimer == null) { return "TIMER"; }

        return shutTime;
    }
    //endregion

    //region >> ---------------PHONE CALL HANDLER---------------

    private TelephonyManager mgr;
    private PhoneStateListener phoneStateListener;
    private AudioManager am;

    public void startCallHandler() {

        mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // This request names the service as listener, whose onAudioFocusChange only logs; it is
        // separate from the request setupPlayer makes.
        am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // define a PhoneStateListener
        phoneStateListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                switch (state) {
                    // Only a playing stream is paused; the isPaused it leaves makes the idle
                    // branch resume the stream when the call ends.
                    case TelephonyManager.CALL_STATE_RINGING: {

                        if (isPlaying) {

                            try {
                                isPaused = true;
                                exoPause();
                                sendBroadcast(new Intent(MODE_PAUSED));
                                Log.d("PLAYER", "pause");
                            } catch (IllegalStateException e) {
                                e.printStackTrace(System.out);
                                Log.d("ERROR", "pause stop");
                            }

                        }

                        updateNotificationStatus(null, "Incoming Call...");
                        Log.d("CALL", "ringing");
                        break;
                    }
                    case TelephonyManager.CALL_STATE_IDLE: {

                        // Resumes anything that is paused, whether by a call, by focus loss or by
                        // the user, since isPaused does not record why. exoStop clears isPaused,
                        // so after a stop this branch is not taken.
                        if (isPaused) {

                            try {

                                player.setPlayWhenReady(true);

                                isPaused = false;
                                sendBroadcast(new Intent(MODE_PLAYING));

                            } catch (IllegalStateException e) {

                                e.printStackTrace(System.out);

                            }

                        } else { //paused is not true

                            if (!isPlaying) {

                                updateNotificationStatus(null, getResources().getString(R.string.app_slogan));

                            }

                        }

                        Log.d("CALL", "idle");

                        break;
                    }
                    // Pauses through the player rather than exoPause, so isPlaying is cleared
                    // later by the READY callback. If ringing already paused the stream, isPlaying
                    // is false and nothing is done here.
                    case TelephonyManager.CALL_STATE_OFFHOOK: {

                        if (isPlaying) {

                            try {

                                player.setPlayWhenReady(false);
                                isPaused = true;
                                sendBroadcast(new Intent(MODE_PAUSED));
                                Log.d("PLAYER", "pause");

                            } catch (IllegalStateException e) {

                                e.printStackTrace(System.out);
                                Log.d("ERROR", "pause stop");

                            }
                        }

                        Log.d("CALL", "calling");
                        updateNotificationStatus(null, "Outgoing Call...");
                        break;
                    }
                    default: {

                    }
                }
                super.onCallStateChanged(state, phoneNumber);
            }

        };

        // Register the listener with the telephony manager
        // Listen for changes to the device call state.
        if (mgr != null) {

            // From API 31 the listener is registered only when READ_PHONE_STATE is granted;
            // without it, calls do not pause playback on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                    mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

                }

            } else {

                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

            Log.d(TAG, "call manager is listeners");
        }

    }
    //endregion

    //region >> ----------LOCAL NOTIFICATION HANDLER---------------

    public void keepAlive(boolean bool){

        // true sends a start request for this service, which reaches onStartCommand and keeps it
        // running while unbound; false stops it, and onDestroy follows once no client is bound.
        if(bool){

            startService(new Intent(getApplicationContext(), getClass()));

        }else{

            stopSelf();
        }
    }

    @Override
    public void onRebind(Intent intent) {

        keepAlive(true);
    }

    /**
     * Turns the notification button broadcasts registered in onCreate into calls to setupPlayer,
     * exoStop and exoPause.
     */
    public class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) { //action handler

            String action = intent.getAction();

            if (PLAY_ACTION.equals(action)) {

                // lastserver is not empty in the else branch, so its stream_0 default is never used
                // there. A null bundle is passed, so openbundle must already be set.
                if ( "".equals(gt.getThisString("lastserver", "")) ) { //check if not empty

                    setupPlayer(gt.getThisString("stream_0", ""), null);

                } else {

                    setupPlayer(gt.getThisString("lastserver", gt.getThisString("stream_0", "")), null);

                }

            } else if (STOP_ACTION.equals(action)) {

                exoStop();

            } else if (PAUSE_ACTION.equals(action)) {

                exoPause();
            }
        }
    }

    /**
     * Listener for the focus request made in setupPlayer. A transient loss pauses and leaves
     * isPaused set so regaining focus resumes; a permanent loss stops and releases the player;
     * ducking is only logged, with the volume unchanged.
     */
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = focusChange -> {

        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.e("AudioManager", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.e("AudioManager", "AUDIOFOCUS_LOSS_TRANSIENT");

                if (isPlaying) {

                    try {

                        isPaused = true;
                        exoPause();
                        sendBroadcast(new Intent(MODE_PAUSED));
                        Log.d("PLAYER", "pause");

                    } catch (IllegalStateException e) {
                        e.printStackTrace(System.out);
                        Log.d("ERROR", "pause stop");
                    }
                }

                updateNotificationStatus(null, "Other App Playing...");
                Log.d("CALL", "ringing");

                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                Log.e("AudioManager", "AUDIOFOCUS_LOSS");

                // Only a playing stream is stopped; a paused one stays paused, and its isPaused
                // lets a later gain resume it.
                if (isPlaying) {

                    exoStop();

                    sendBroadcast(new Intent(MODE_STOPPED));
                    updateNotificationStatus(null, "Stopped");
                }

                break;

            case AudioManager.AUDIOFOCUS_GAIN:
                Log.i("AudioManager", "AUDIOFOCUS_GAIN");

                // Resumes only a paused stream, as the idle branch of the call handler does.
                if (isPaused) {

                    try {

                        player.setPlayWhenReady(true);

                        isPaused = false;
                        sendBroadcast(new Intent(MODE_PLAYING));

                    } catch (IllegalStateException e) {

                        e.printStackTrace(System.out);

                    }

                } else { /* paused is not true */

                    if (!isPlaying) {

                        updateNotificationStatus(null, "Player Ready - Press play button");

                    }
                }

                Log.d("CALL", "idle");
                break;
        }
    };

    /**
     * Replaces the stored list: removes stream_0 to stream_(n-1) for the old count n, then writes
     * the new count and entries. Three URLs give streams=3 and stream_0 to stream_2; removing by
     * the old count first drops the extra entries a shorter list would leave behind.
     */
    public void setStreamArray(ArrayList<String> theStreams) {

        int storedCount = gt.getThisInt("streams", 0);

        for (int x = 0; x < storedCount; x++) {

            gt.removeThisKey("stream_" + x);
        }

        gt.removeThisKey("streams");

        int count = theStreams.size();
        gt.saveThisInt("streams", count);

        for (int x = 0; x < count; x++) {

            gt.saveThisString("stream_" + x, theStreams.get(x));
        }
    }

    /**
     * Reads entries 0 through count inclusive, so the list has count + 1 items, and a missing key
     * gives an empty string; reconnect indexes this list with rotateTo - 1.
     */
    public ArrayList<String> getStreamArray() {

        ArrayList<String> myStreams = new ArrayList<>();
        int count = gt.getStreamCount();


        Log.d(TAG, "Stream Count " + count);

        for (int x = 0; x <= count; x++) {

            String getStream = gt.getThisString("stream_" + x, "");
            myStreams.add(getStream);
        }

        return myStreams;
    }

    /**
     * Position of the current server as chosen by reconnect, counted from 1.
     */
    int serverposition = 1;

    public void setServerPosition(int position) {

        Log.d(TAG, "SERVER POSITION SET TO: " + position);
        this.serverposition = position;
    }

    public int getServerposition() {

        return serverposition;
    }

    /**
     * Chooses the server gt.getRotateServer returns for the stream count, saves it as lastserver
     * and, if retries are allowed, calls setupPlayer with it two seconds later on a new Timer's
     * thread. For example rotateTo 2 reads list index 1, the value of stream_1.
     */
    public void reconnect() {

        int count = gt.getStreamCount();
        final ArrayList<String> streams = getStreamArray();
        int rotateTo = gt.getRotateServer(count);

        final String newServerLink = streams.get(rotateTo - 1);

        setServerPosition(rotateTo);
        gt.saveThisString("lastserver", newServerLink);

        updateNotificationStatus(null, "Reconnecting...");

        // With "autoreconnect" off in Settings, or when gt.theCounter(20) returns true, no retry
        // is scheduled and the notification keeps the "Reconnecting..." text. The STATE_READY
        // branch calls gt.resetCounter() after every successful start.
        if ( !"off".equals(gt.getThisString("autoreconnect", "on")) && !gt.theCounter(20) ) {

            sendBroadcast(new Intent(MODE_RECONNECT));

            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    try {

                        // Passes a null bundle, so the retry uses openbundle; an exception from
                        // setupPlayer stops playback and reports Stopped.
                        setupPlayer(newServerLink, null);

                    } catch (Exception e) {
                        /* ERROR - PLAYER IS ERROR */
                        exoStop();
                        sendBroadcast(new Intent(MODE_STOPPED));
                        updateNotificationStatus(null, "Stopped");

                    }
                }
            }, 2000);

        }

    }

    boolean newdataloaded;
    int newdataadded = 0;

    int dataupdated = 0;

    private BroadcastReceiver notiController = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (PLAY_ACTION.equals(action)) {

                if ( "".equals(gt.getThisString("lastserver", "")) ) { //check if not empty

                    setupPlayer(gt.getThisString("stream_0", ""),  null);

                } else {

                    setupPlayer(gt.getThisString("lastserver", gt.getThisString("stream_0", "")), null);

                }

            } else if (STOP_ACTION.equals(action)) {

                exoStop();

            } else if (PAUSE_ACTION.equals(action)) {

                exoPause();
            }
        }
    };

    /**
     * Loads the image at the saved station_logo location and re-posts the foreground notification
     * with it as the large icon; a failure leaves the previous icon and is only printed.
     */
    public void updateNotificationLogo(){

        ImageLoader imageLoader = new ImageLoader(getBaseContext());

        try{
                Bitmap myBitmap = imageLoader.getBitmap(gt.getThisString("station_logo", "updateNotificationLogo"));

                builder.setLargeIcon(myBitmap);

                startForeground(reqcode, builder.build());

            }catch (Exception e){

                e.printStackTrace(System.out);
            }

    }

    /**
     * Creates the channel and the builder that every later notification update reuses, then moves
     * the service to the foreground. The channel id is the agent name from _Config; from API 33
     * the media playback service type is passed as well.
     */
    public void NotificationController() {

        String channelId = new _Config().getAGENT_NAME();

        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = APP_NAME;
            String description = getResources().getText(R.string.app_slogan).toString();
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);

            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);

            // Creating a channel that already exists updates its name and description but keeps
            // the user's settings for it.
            mNotificationManager.createNotificationChannel(mChannel);

        }

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.about_logo);

        Intent go = new Intent(getBaseContext(), MainActivity.class);

        Intent mainIntent = new Intent(go).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Ongoing and not auto-cancelled so a tap does not dismiss it; setOnlyAlertOnce stops the
        // per-second text updates from sounding or vibrating again.
        builder = new NotificationCompat.Builder(getBaseContext(), channelId)
                .setContentText("Player Ready - Press play button")
                .setContentTitle(APP_NAME)
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.notification_icon)
                .setAutoCancel(false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setVibrate(new long[]{0L})
                .setContentIntent(PendingIntent.getActivity(getBaseContext(), reqcode, mainIntent, PendingIntent.FLAG_IMMUTABLE));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            startForeground(reqcode, builder.build());
        } else {
            startForeground(reqcode, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        }

        Log.d(TAG, "Notification created.");
    }

    /**
     * Changes the text, and the title when one is given, then re-posts under reqcode with notify,
     * which replaces the foreground notification in place. Every caller in this class passes a
     * null title.
     */
    public void updateNotificationStatus(String notificationtitle, String notificationstatus) {

        if ( notificationtitle != null ) {

            builder.setContentTitle(notificationtitle);
        }

        try {

            builder.setContentText(notificationstatus);
            mNotificationManager.notify(reqcode, builder.build());

        } catch (Exception e) {

            e.printStackTrace(System.out);
        }
    }

    /**
     * Rebuilds the tap target, title and buttons from openbundle's type and the state flags, then
     * re-posts as foreground. Actions are cleared first because addAction appends, so each call
     * would otherwise add another set of buttons. The location argument is only logged.
     */
    public void updateNotificationType(String location){

        if ( builder != null) {

            Log.d("JORDAN - updateNotType", "updateNotificationType Location = " + location);

            Intent go;

            builder.mActions.clear();

               if ( openbundle != null ) {

                   try {

                       // radio, ustream, youtube and customradio each open their own player screen
                       // with the station id; any other type, or an exception while reading the
                       // bundle, falls back to the main screen with the app name and slogan.
                       if ( "radio".equals(openbundle.getString("type")) ) {

                           go = new Intent(getBaseContext(), RadioPlayerActivity.class);
                           go.putExtra("id", openbundle.getInt("id"));
                           go.putExtra("from", "notification_bar");
                           builder.setContentTitle(new TitleCleaner().cleanNow(openbundle.getString("station_name")));

                       } else if ( "ustream".equals(openbundle.getString("type")) ) {

                           go = new Intent(getBaseContext(), UstreamPlayerActivity.class);
                           go.putExtra("id", openbundle.getInt("id"));
                           go.putExtra("from", "notification_bar");

                           builder.setContentTitle(new TitleCleaner().cleanNow(openbundle.getString("station_name")));
                           builder.setContentText(getResources().getString(R.string.notification_ustream_player));


                       } else if ( "youtube".equals(openbundle.getString("type")) ) {

                           go = new Intent(getBaseContext(), YoutubePlayerActivity.class);
                           go.putExtra("id", openbundle.getInt("id"));
                           go.putExtra("from", "notification_bar");

                           builder.setContentTitle(new TitleCleaner().cleanNow(openbundle.getString("station_name")));
                           builder.setContentText(getResources().getString(R.string.notification_youtube_player));

                       } else if ( "customradio".equals(openbundle.getString("type")) ) {

                           go = new Intent(getBaseContext(), CustomRadioPlayerActivity.class);
                           go.putExtra("id", openbundle.getInt("id"));
                           go.putExtra("from", "notification_bar");

                           builder.setContentTitle(new TitleCleaner().cleanNow(openbundle.getString("station_name")));

                       }else {

                           go = new Intent(getBaseContext(), MainActivity.class);
                           builder.setContentTitle(APP_NAME);
                           builder.setContentText(getResources().getString(R.string.app_slogan));
                       }

                   } catch (Exception e) {

                       e.printStackTrace(System.out);

                       go = new Intent(getBaseContext(), MainActivity.class);
                       builder.setContentTitle(APP_NAME);
                       builder.setContentText(getResources().getString(R.string.app_slogan));
                   }

                   // For radio, playing gives STOP, PAUSE and SHARE; paused gives STOP, RESUME and
                   // SHARE; otherwise STOP, PLAY and SHARE.
                   if ( "radio".equals(openbundle.getString("type")) ) {

                       if (isPlaying) {

                           builder.addAction(R.drawable.ic_notification_media_stop, "STOP", broadcastIntent(STOP_ACTION));

                           builder.addAction(R.drawable.ic_notification_media_pause, "PAUSE", broadcastIntent(PAUSE_ACTION));

                           builder.addAction(R.drawable.ic_action_stat_share, "SHARE", shareIntent());

                       } else if (isPaused) {

                           builder.addAction(R.drawable.ic_notification_media_stop, "STOP", broadcastIntent(STOP_ACTION));

                           builder.addAction(R.drawable.ic_notification_media_play, "RESUME", broadcastIntent(PAUSE_ACTION));

                           builder.addAction(R.drawable.ic_action_stat_share, "SHARE", shareIntent());

                       } else {

                           builder.addAction(R.drawable.ic_notification_media_stop, "STOP", broadcastIntent(STOP_ACTION));

                           builder.addAction(R.drawable.ic_notification_media_play, "PLAY", broadcastIntent(PLAY_ACTION));

                           builder.addAction(R.drawable.ic_action_stat_share, "SHARE", shareIntent());
                       }

                   } else if("ustream".equals(openbundle.getString("type")) || "youtube".equals(openbundle.getString("type"))) {

                       builder.addAction(R.drawable.ic_action_stat_share, "SHARE", shareIntent());

                    } else if("youtube".equals(openbundle.getString("type")) || "youtube".equals(openbundle.getString("type"))) {

                       builder.addAction(R.drawable.ic_action_stat_share, "SHARE", shareIntent());

                    } else if ("customradio".equals(openbundle.getString("type"))) {

                        if (isPlaying) {

                            builder.addAction(R.drawable.ic_notification_media_stop, "STOP", broadcastIntent(STOP_ACTION));

                            builder.addAction(R.drawable.ic_notification_media_pause, "PAUSE", broadcastIntent(PAUSE_ACTION));

                        } else if (isPaused) {

                            builder.addAction(R.drawable.ic_notification_media_stop, "STOP", broadcastIntent(STOP_ACTION));

                            builder.addAction(R.drawable.ic_notification_media_play, "RESUME", broadcastIntent(PAUSE_ACTION));

                        } else {

                            builder.addAction(R.drawable.ic_notification_media_stop, "STOP", broadcastIntent(STOP_ACTION));

                            builder.addAction(R.drawable.ic_notification_media_play, "PLAY", broadcastIntent(PLAY_ACTION));
                        }

                    }

            } else { //empty resource

                go = new Intent(getBaseContext(), MainActivity.class);
                builder.setContentTitle(APP_NAME);
                builder.setContentText(getResources().getString(R.string.app_slogan));

            }

            // FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent with this
            // request code, so a tap opens the station now in openbundle instead of the one first
            // used.
            builder.setContentIntent(PendingIntent.getActivity(getBaseContext(), reqcode, new Intent(go).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setOngoing(true);
            startForeground(reqcode, builder.build());

        } else { Log.d(TAG, "updateNotificationType() failed"); }

    }

    /**
     * A notification button's broadcast to NotificationReceiver. The buttons share reqcode and
     * differ in action, so each action keeps its own PendingIntent.
     */
    private PendingIntent broadcastIntent(String action) {

        return PendingIntent.getBroadcast(getBaseContext(), reqcode, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The SHARE button's chooser for the station in openbundle: its cleaned name and web link.
     */
    private PendingIntent shareIntent() {

        String stationName = new TitleCleaner().cleanNow(openbundle.getString("station_name"));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Visit " + stationName + " " + openbundle.getString("weblink"));
        // Request code 0 with FLAG_UPDATE_CURRENT means each call overwrites the one share
        // PendingIntent, so the button always shares the latest station.
        return PendingIntent.getActivity(getBaseContext(), 0, Intent.createChooser(send, "SHARE " + stationName), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets the shown timestamp to now and re-posts as foreground with the same small icon
     * NotificationController used.
     */
    public void updateNotificationImage() {

        long when = System.currentTimeMillis();

        builder
                .setWhen(when)
                .setSmallIcon(R.drawable.notification_icon);

        startForeground(reqcode, builder.build());
    }

    /**
     * Cancels every notification this app has posted, not only the player notification.
     */
    public void exitNotification() {

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Receives changes for the focus requested in startCallHandler; it only logs, so playback
     * follows focus through mOnAudioFocusChangeListener alone.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "Inside on audio focus change:" + focusChange);
    }

    /**
     * Asks for music focus with mOnAudioFocusChangeListener, so that listener receives the later
     * changes that pause, stop or resume the stream.
     */
    private boolean requestAudioFocusForAudio(Context context) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Response-value: 1 (=AudioManager.AUDIOFOCUS_REQUEST_GRANTED) if granted
        // Response-value: 0 If there's another app that is holding the audio focus
        int result = audioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            Log.d(TAG, "Audio focus received");
            return true;

        } else {
            Log.d(TAG, "Audio focus NOT received");
            return false;
        }
    }

    /**
     * Abandons only the request made with mOnAudioFocusChangeListener; the one made with the
     * service itself is abandoned through am in onDestroy.
     */
    void releaseAudioFocusForAudio(Context context) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        audioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
    }

    //end region

}
