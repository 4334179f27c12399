/*
 * Loads one station's row from the local database by the intent's id, turns its non-empty stream
 * columns into an ordered list and binds to MainRadioService, which starts the stream on connect
 * unless the same station was the last one open. Buttons and menu picks call the service directly,
 * while the service's state comes back as broadcasts caught by a receiver that is registered in
 * onResume and removed in onPause. Two one-second timers poll the service for the play time and
 * the sleep countdown and post their updates to the main thread. Values saved through GetThis
 * carry state between screens: the last station id, the timer and recreate flags, and the station
 * name and logo.
 */
package com.lanmetia.players;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanmetia.activity.StationAbout;
import com.lanmetia.database.DatabaseManager;
import com.lanmetia.menu.ActionMenu;
import com.lanmetia.menu.ActionMenuItem;
import com.lanmetia.radio.MainActivity;
import com.lanmetia.radio.R;
import com.lanmetia.radio.Settings;
import com.lanmetia.radio._Config;
import com.lanmetia.services.MainRadioService;
import com.lanmetia.tests.RelativeLayoutTouchListener;
import com.lanmetia.utilities.AdsLoader;
import com.lanmetia.utilities.AnimateObject;
import com.lanmetia.utilities.ComHelper;
import com.lanmetia.utilities.DialogInfo;
import com.lanmetia.utilities.GetAppType;
import com.lanmetia.utilities.GetThis;
import com.lanmetia.utilities.Orientation;
import com.lanmetia.utilities.Share;
import com.lanmetia.utilities.TitleCleaner;
import com.lanmetia.utilities.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Player for a directory station. Playback runs in MainRadioService through the station's
 * shoutcast and icecast streams; this screen shows the service's broadcasts and offers favorites,
 * share, the sleep timer and the station's more menu.
 */
public class RadioPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    private final static String TAG = "RadioPlayer";
    /**
     * Request code sent with the storage permission request from the screenshot share item.
     */
    private static final int WRITE_PERMISSION_GRANTED = 1;
    /**
     * Stream columns in the order the service tries them.
     */
    private static final String[] STREAM_COLUMNS = {"shoutcast", "shoutcast2", "shoutcast3", "shoutcast4",
            "shoutcast5", "shoutcastaac", "shoutcastaac2", "shoutcastaac3", "shoutcastv1aac", "shoutcastv1aac2",
            "icecast", "icecast2", "icecastaac", "icecastaac2", "icecastogg", "icecastogg2", "icecastopus", "icecastopus2"};
    /**
     * Actions the receiver registers for; onReceive acts on eight of them and lets the other six
     * pass without effect.
     */
    private static final String[] SERVICE_ACTIONS = {"CREATED", "DESTROYED", "CONNECTING", "PLAYING", "PAUSED",
            "STOPPED", "COMPLETED", "RECONNECTING", "NO_INTERNET_CONNECTION", "USE_WIFI_ONLY", "ERROR",
            "METADATA_UPDATED", "NO_RESPONSE", "DATA_UPDATED"};

    private GetThis gt;
    private _Config conf;
    /**
     * The station's database row; onDestroy uses its size to tell whether onCreate got as far as
     * binding the service.
     */
    private ContentValues cv;
    private Bundle bun;
    /**
     * Non-empty stream URLs in STREAM_COLUMNS order; index 0 is the one every setupPlayer call
     * here starts with.
     */
    private ArrayList<String> streams;
    private String stationName;
    private int id;
    private String from;

    private TextView toolbarTitle, toolbarSlogan, displayNowPlaying, displayTimeProgress, displayTimer, displayBitrate,
            displayVolumeStatusIndicator;
    private ImageView mediaStop, mediaCancel, mediaPause, mediaPlay, mediaStatus, hideArrow, volumeIconIndicator,
            btnFavorites, btnShare, btnTimer;
    private LinearLayout mainPlayerHolder, displayTimerHolder, bitrateHolder, adsLayout;
    private SeekBar volumeSeekbar;
    private AudioManager audioManager;
    private Timer timers, playTimer;
    /**
     * Null until onServiceConnected and again after a disconnect, so code outside the connection
     * callback checks it before each use.
     */
    private MainRadioService radioService;
    private RadioUpdateReceiver radioUpdateReceiver;
    private AdsLoader adsLoader;
    public FirebaseAnalytics mFirebaseAnalytics;

    private final ServiceConnection radioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            radioService = ((MainRadioService.RadioBinder) service).getService();
            // Reopening the station that was open last keeps its running stream.
            if (gt.getThisInt("oldid", 0) == id) {
                Log.i(TAG, "Same ID: Continue playing.. Don't setup Player");
            } else {
                // This branch runs for a station other than the last one open: the stream list
                // goes to the service first, then any playing stream is stopped, and only then may
                // a new one be set up.
                if (!streams.isEmpty()) {
                    radioService.setStreamArray(streams);
                }
                if (radioService.isPlaying()) {
                    radioService.exoStop();
                }
                // Autoplay defaults to true and needs at least one stream; it starts
                // streams.get(0) and then sets the service's server position to 1.
                if (gt.getThisBoolean("autoplay", true) && !streams.isEmpty()) {
                    radioService.setupPlayer(streams.get(0), bun);
                    radioService.setServerPosition(1);
                }
            }
            // These run on every connection, the same-station case included, so a stream that kept
            // playing shows its time, button state and now-playing text at once.
            updatePlayTimer();
            updateMediaPlayerButtons();
            showMetaData();
            // A sleep timer still marked on from before resumes its countdown display here.
            if ("on".equals(gt.getThisString("timer", "off"))) {
                new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
                updateShutDownTimerDisplay("SERVICE CONNECTION");
            }
            // One analytics event per connection, carrying the station id, cleaned name, region,
            // referrer from the intent and player type.
            Bundle params = new Bundle();
            params.putInt("radio_id", id);
            params.putString("radio_name", stationName);
            params.putString("radio_region", cv.getAsString("station_region"));
            params.putString("radio_referrer", from);
            params.putString("player_type", "Radio Player");
            mFirebaseAnalytics.logEvent("radio_station", params);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            radioService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gt = new GetThis(getApplicationContext());
        setTheme(gt.getTheme());
        conf = new _Config();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Intent intent = getIntent();
        // An id missing from the intent becomes 0 and goes to the database lookup like any other
        // id.
        id = intent.getIntExtra("id", 0);
        from = intent.getStringExtra("from");
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        DatabaseManager db = new DatabaseManager(getApplicationContext());
        db.open();
        cv = db.getRadioStation(id);
        // A station that left the directory is dropped from favorites and the screen closes.
        if (cv.size() == 0) {
            // The favorites flag is saved only when removeInFavorites returns true.
            if (db.removeInFavorites(id)) {
                gt.saveThisBoolean("deleteinfavorites", true, "onCreate");
            }
            db.close();
            // Returning here skips setContentView and bindService, which is why onDestroy checks
            // cv.size() before unbinding.
            finish();
            return;
        }
        db.close();

        setContentView(R.layout.activity_radio_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Station details handed to the service with every setupPlayer call from this screen.
        bun = new Bundle();
        bun.putInt("id", cv.getAsInteger("_id"));
        bun.putString("station_name", cv.getAsString("station_name"));
        bun.putString("type", "radio");
        bun.putString("weblink", cv.getAsString("weblink"));
        // MainRadioService.updateNotificationLogo shows this logo in the notification.
        gt.saveThisString("station_logo", cv.getAsString("station_logo"));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppBarLayout) findViewById(R.id.appBarLayout)).setBackgroundResource(gt.getGradientTheme());
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarSlogan = findViewById(R.id.toolbarSlogan);
        // The cleaned name is used for the title, sharing and analytics, while the more menu
        // passes the raw listed name from the row.
        stationName = new TitleCleaner().cleanNow(cv.getAsString("station_name"));
        // Needs cv, so it runs only after the row was found.
        streams = getServerArrays();
        toolbarTitle.setText(stationName);
        toolbarTitle.setSelected(true);
        gt.saveThisString("stationname", stationName);
        // An empty slogan hides its line rather than leaving a blank one.
        if (!"".equals(cv.getAsString("station_slogan"))) {
            toolbarSlogan.setText(cv.getAsString("station_slogan"));
        } else {
            toolbarSlogan.setVisibility(View.GONE);
        }

        displayNowPlaying = findViewById(R.id.displayNowPlaying);
        displayNowPlaying.setSelected(true);
        displayTimeProgress = findViewById(R.id.displayTimeProgress);
        displayTimer = findViewById(R.id.displayTimer);
        displayBitrate = findViewById(R.id.displayBitrate);
        displayVolumeStatusIndicator = findViewById(R.id.displayVolumeStatusIndicator);
        mainPlayerHolder = findViewById(R.id.mainPlayerHolder);
        displayTimerHolder = findViewById(R.id.displayTimerHolder);
        bitrateHolder = findViewById(R.id.bitrateHolder);
        adsLayout = findViewById(R.id.adsLayout);
        mediaStop = findViewById(R.id.mediaStop);
        mediaCancel = findViewById(R.id.mediaCancel);
        mediaPause = findViewById(R.id.mediaPause);
        mediaPlay = findViewById(R.id.mediaPlay);
        mediaStatus = findViewById(R.id.mediaStatus);
        hideArrow = findViewById(R.id.hideArrow);
        volumeIconIndicator = findViewById(R.id.volumeIconIndicator);
        btnFavorites = findViewById(R.id.btnFavorites);
        btnShare = findViewById(R.id.btnShare);
        btnTimer = findViewById(R.id.btnTimer);
        volumeSeekbar = findViewById(R.id.volumeSeekbar);

        // All eight views share this activity as click listener; onClick tells them apart by view
        // id.
        for (View v : new View[]{mediaStop, mediaCancel, mediaPause, mediaPlay, hideArrow, btnFavorites, btnShare, btnTimer}) {
            v.setOnClickListener(this);
        }
        mainPlayerHolder.setOnTouchListener(new RelativeLayoutTouchListener(this));
        mainPlayerHolder.setBackgroundResource(gt.getGradientPlayer());
        // The buttons start in the stopped look until the service connects and
        // updateMediaPlayerButtons reads its real state.
        buttonModeStop();
        updateFavorites();
        updateTimerButton();
        initializeVolumeControl();

        // Banners load only in the free build when ads were not removed and the theme's flag allows.
        if (new GetAppType(this).isFree() && !gt.getThisBoolean("removeads", false)) {
            adsLoader = new AdsLoader(this);
            if (gt.isDark() && gt.getThisBoolean("smallbanner_show_dark", true)) {
                adsLoader.InitializeBanner(adsLayout, gt.getThisString("smallbanner_dark", conf.smallbanner_dark), 5);
            } else if (!gt.isDark() && gt.getThisBoolean("smallbanner_show_light", true)) {
                adsLoader.InitializeBanner(adsLayout, gt.getThisString("smallbanner_light", conf.smallbanner_light), 5);
            }
        } else {
            adsLayout.setVisibility(View.GONE);
        }

        // BIND_AUTO_CREATE creates the service if it is not running; everything that needs the
        // service waits for onServiceConnected.
        bindService(new Intent(this, MainRadioService.class), radioConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Orientation is locked while the screen is visible and unlocked in onStop.
        new Orientation().lockOrientation(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        new Orientation().unlockOrientation(this);
    }

    /**
     * Keeps column order and skips empty columns, e.g. a row with only shoutcast2 and icecast
     * filled gives [shoutcast2 URL, icecast URL], so index 0 is the shoutcast2 stream.
     */
    private ArrayList<String> getServerArrays() {
        ArrayList<String> found = new ArrayList<>();
        for (String column : STREAM_COLUMNS) {
            if (!cv.getAsString(column).isEmpty()) {
                found.add(cv.getAsString(column));
            }
        }
        return found;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mediaStop:
            // Cancel is visible only in the buffering look, and it stops the stream the same way
            // Stop does.
            case R.id.mediaCancel:
                if (radioService != null) {
                    radioService.exoStop();
                }
                break;
            case R.id.mediaPause:
                if (radioService != null) {
                    radioService.exoPause();
                }
                break;
            case R.id.mediaPlay:
                if (radioService != null) {
                    // A paused stream resumes; otherwise the station's first stream starts again.
                    if (radioService.isPaused()) {
                        radioService.exoPause();
                    } else if (!streams.isEmpty()) {
                        // A restart repeats the autoplay setup from onServiceConnected: first
                        // stream, server position 1.
                        radioService.setupPlayer(streams.get(0), bun);
                        radioService.setServerPosition(1);
                    }
                }
                break;
            case R.id.hideArrow:
                gotoHome();
                break;
            case R.id.btnFavorites:
                toggleFavorites();
                break;
            case R.id.btnShare:
                new Share(this, this).shareStationNew(stationName);
                break;
            case R.id.btnTimer:
                showTimerMenu(v);
                break;
        }
    }

    /**
     * CLEAR_TOP returns to a MainActivity already in the task and drops the activities above it;
     * finish then closes this player, and onDestroy keeps a playing stream running.
     */
    public void gotoHome() {
        Intent home = new Intent();
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.setClass(this, MainActivity.class);
        startActivity(home);
        finish();
        overridePendingTransition(0, R.anim.slide_swipedown);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys move the seek bar, whose listener sets the music volume.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // The seek bar keeps its value between 0 and its maximum, so presses past either end
            // change nothing; returning true stops the key from reaching the default volume
            // handling.
            volumeSeekbar.setProgress(volumeSeekbar.getProgress() + 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeSeekbar.setProgress(volumeSeekbar.getProgress() - 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back takes the same path as the home arrow instead of the default finish.
            gotoHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is created once and registered again on each resume with the same filter.
        if (radioUpdateReceiver == null) radioUpdateReceiver = new RadioUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        for (String action : SERVICE_ACTIONS) {
            filter.addAction(action);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(radioUpdateReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(radioUpdateReceiver, filter);
        }
        // Ads resume here and pause in onPause, in step with the receiver.
        if (adsLoader != null) {
            adsLoader.ResumeAds();
        }
        // The flag is reset before recreate(), or the new instance would recreate again.
        if ("yes".equals(gt.getThisString("recreate", "no"))) {
            gt.saveThisString("recreate", "no");
            recreate();
        }
        // The buttons are refreshed because broadcasts sent while the receiver was unregistered
        // were missed.
        updateMediaPlayerButtons();
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the register in onResume, so the receiver is never left
        // registered while the screen is paused.
        if (radioUpdateReceiver != null) {
            unregisterReceiver(radioUpdateReceiver);
        }
        if (adsLoader != null) {
            adsLoader.PauseAds();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A station that was found keeps its stream running after the screen closes; an idle
        // player is stopped.
        if (cv.size() > 0) {
            // Saving the id lets the next player opened for this station skip setup in
            // onServiceConnected and keep the stream.
            gt.saveThisInt("oldid", id);
            // Only a stream the service reports as playing survives; otherwise exoStop is called
            // before unbinding.
            if (radioService != null && !radioService.isPlaying()) {
                radioService.exoStop();
            }
            // Unbinding only when the row was found matches the bindService call, which only that
            // path reaches.
            unbindService(radioConnection);
        }
        // Both timers are cancelled so their tasks stop posting updates to views of a destroyed
        // screen.
        clearShutDownTimer();
        if (playTimer != null) {
            playTimer.cancel();
        }
        if (adsLoader != null) {
            adsLoader.DestroyAds();
        }
        super.onDestroy();
    }

    /**
     * The order of checks sets precedence: paused wins over buffering, and buffering over playing;
     * with no service connected, the buttons stay as they are.
     */
    public void updateMediaPlayerButtons() {
        if (radioService != null) {
            if (radioService.isPaused()) {
                buttonModePause();
            } else if (radioService.isBuffering()) {
                buttonModeBuffering();
            } else if (radioService.isPlaying()) {
                buttonModePlaying();
            } else {
                buttonModeStop();
            }
        }
    }

    /**
     * Sets the four media buttons at once: Play and Cancel take each other's place, and a button
     * that is off shows its grey icon.
     */
    private void buttonMode(boolean playOn, boolean showCancel, boolean stopOn, boolean pauseOn, int status) {
        // status is a drawable resource id, shown as is in the status icon.
        mediaPlay.setVisibility(showCancel ? View.GONE : View.VISIBLE);
        mediaPlay.setEnabled(playOn);
        mediaPlay.setImageDrawable(ContextCompat.getDrawable(this, playOn ? R.drawable.media_play_on_button : R.drawable.media_play_off_button));
        mediaCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        mediaCancel.setEnabled(showCancel);
        mediaStop.setEnabled(stopOn);
        mediaStop.setImageDrawable(ContextCompat.getDrawable(this, stopOn ? R.drawable.media_stop_on_button : R.drawable.media_stop_off_button));
        mediaPause.setEnabled(pauseOn);
        mediaPause.setImageDrawable(ContextCompat.getDrawable(this, pauseOn ? R.drawable.media_pause_on_button : R.drawable.media_pause_off_button));
        mediaStatus.setImageDrawable(ContextCompat.getDrawable(this, status));
    }

    /**
     * Resulting looks: playing greys Play and enables Stop and Pause; buffering puts Cancel in
     * Play's place and greys Stop and Pause; paused enables Play and Stop; stopped enables only
     * Play.
     */
    private void buttonModePlaying() {
        buttonMode(false, false, true, true, R.drawable.ic_mod_playing);
    }

    private void buttonModeBuffering() {
        buttonMode(false, true, false, false, R.drawable.ic_mod_buffering);
    }

    private void buttonModePause() {
        buttonMode(true, false, true, false, R.drawable.ic_mod_pause);
    }

    private void buttonModeStop() {
        buttonMode(true, false, false, false, R.drawable.ic_mod_stop);
    }

    /**
     * Null or empty values leave the previous text and bitrate on screen; a bitrate "128" is shown
     * as "128K" and unhides its holder.
     */
    private void showMetaData() {
        if (radioService == null) {
            return;
        }
        if (radioService.getMetaData() != null && !radioService.getMetaData().isEmpty()) {
            displayNowPlaying.setText(radioService.getMetaData());
        }
        if (radioService.getBitrate() != null && !radioService.getBitrate().isEmpty()) {
            displayBitrate.setText(radioService.getBitrate() + "K");
            bitrateHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens and closes its own database connection for the single lookup.
     */
    public void updateFavorites() {
        DatabaseManager dm = new DatabaseManager(getApplicationContext());
        dm.open();
        btnFavorites.setImageDrawable(ContextCompat.getDrawable(this, dm.isFavorite(id) ? R.drawable.btn_like_on_button : R.drawable.btn_like_off_button));
        dm.close();
    }

    public void toggleFavorites() {
        DatabaseManager dm = new DatabaseManager(getApplicationContext());
        dm.open();
        // The returned flag is the state after the toggle and sets both the icon and the logged
        // favorite action.
        boolean liked = dm.toggleRadioInFavorites(id, getApplicationContext());
        dm.close();
        btnFavorites.setImageDrawable(ContextCompat.getDrawable(this, liked ? R.drawable.btn_like_on_button : R.drawable.btn_like_off_button));
        Bundle favoritesBundle = new Bundle();
        favoritesBundle.putInt("radio_id", id);
        favoritesBundle.putString("radio_name", stationName);
        favoritesBundle.putString("favorite_action", liked ? "liked" : "unliked");
        mFirebaseAnalytics.logEvent("radio_favorites", favoritesBundle);
    }

    private void updateTimerButton() {
        // The icon follows the saved timer flag, so it is refreshed after every change to that
        // flag.
        btnTimer.setImageDrawable(ContextCompat.getDrawable(this,
                "on".equals(gt.getThisString("timer", "off")) ? R.drawable.media_timer_active : R.drawable.media_timer_inactive));
    }

    /**
     * Item 0 cancels a running timer; items 1 to 7 set 30 minutes to 6 hours.
     */
    public void showTimerMenu(View v) {
        // Parallel arrays indexed by item id, e.g. id 3 gives "2 HOURS" and 7200 seconds.
        final String[] labels = {"CANCEL TIMER", "30 MINUTES", "1 HOUR", "2 HOURS", "3 HOURS", "4 HOURS", "5 HOURS", "6 HOURS"};
        final int[] seconds = {0, 1800, 3600, 7200, 10800, 14400, 18000, 21600};
        ActionMenu timerMenu = new ActionMenu(this);
        timerMenu.setHeaderTitle(getString(R.string.dialog_title_sleep_timer));
        // Starting at 1 leaves out CANCEL TIMER when no timer is marked on; ids stay equal to
        // array indexes either way.
        for (int i = "on".equals(gt.getThisString("timer", "")) ? 0 : 1; i < labels.length; i++) {
            timerMenu.add(i, labels[i]).setIcon(ContextCompat.getDrawable(this, i == 0 ? R.drawable.menu_popup_timer_cancel : R.drawable.menu_popup_timer));
        }
        timerMenu.setOnItemSelectedListener(new ActionMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionMenuItem item) {
                // Any running countdown task is cancelled before both branches, so a new choice
                // never leaves two tasks updating the display.
                clearShutDownTimer();
                if (item.getItemId() == 0) {
                    gt.saveThisString("timer", "off");
                    if (radioService != null) {
                        radioService.stopShutdownTimer();
                    }
                    new Toast(RadioPlayerActivity.this).showToast("SLEEP TIMER CANCELLED");
                    new AnimateObject().startAnimateLayoutHide(displayTimerHolder);
                } else {
                    if (radioService != null) {
                        // The service receives seconds, e.g. 1800 for 30 MINUTES; without a
                        // connected service only the display and flag change.
                        radioService.startShutdownTimer(seconds[item.getItemId()]);
                    }
                    // The string is used only as the log tag of each tick.
                    updateShutDownTimerDisplay("Button");
                    new Toast(RadioPlayerActivity.this).showToast(labels[item.getItemId()] + " SLEEP TIMER ACTIVE");
                    new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
                }
                updateTimerButton();
            }
        });
        timerMenu.show(v);
    }

    /**
     * Marks the timer on and shows the service's countdown every second; at zero the timer is
     * turned off and the stream stops.
     */
    public void updateShutDownTimerDisplay(final String where) {
        // The flag is saved first, so the button icon and a reconnecting service both see the
        // timer as on.
        gt.saveThisString("timer", "on");
        clearShutDownTimer();
        // The handler is made on the calling thread, the main thread for every caller here, so the
        // Timer thread's ticks update views on the main thread.
        final Handler handler = new Handler();
        timers = new Timer();
        timers.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (radioService != null) {
                            displayTimer.setText(radioService.getShutdownTimer());
                            // Any count below 1, zero or negative, ends the timer: the task is
                            // cancelled, the flag and icon go back to off, and the stream stops.
                            if (radioService.stime < 1) {
                                clearShutDownTimer();
                                gt.saveThisString("timer", "off");
                                updateTimerButton();
                                new Toast(RadioPlayerActivity.this).showToast("TIMERS UP - RADIO STOP");
                                radioService.exoStop();
                            }
                        }
                        Log.i(where, "timer");
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Safe to call twice in a row because the field is nulled after cancel.
     */
    public void clearShutDownTimer() {
        if (timers != null) {
            timers.cancel();
            timers = null;
        }
    }

    /**
     * Only one play-time task exists per activity; later connections reuse it, and onDestroy
     * cancels it.
     */
    public void updatePlayTimer() {
        if (playTimer != null) {
            return;
        }
        final Handler handler = new Handler();
        playTimer = new Timer();
        playTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (radioService != null) {
                            displayTimeProgress.setText(radioService.getPlayingTime());
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void initializeVolumeControl() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The seek bar runs in volume steps, not percent, e.g. 0 to 15 on a device whose music
        // stream has 15 steps.
        volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for key presses and drags alike, since fromUser is not checked; flag 0
                // sets the volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                updateVolumeValue();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        updateVolumeValue();
    }

    /**
     * Shows the volume in percent; the icon bands are 0 mute, 1-29 min, 30-79 mid, 80 or more max.
     */
    public void updateVolumeValue() {
        // Integer percent of the bar, guarded against a zero maximum, e.g. 4 of 15 gives 26 and
        // the min icon, 12 of 15 gives 80 and the max icon.
        int percent = volumeSeekbar.getMax() == 0 ? 0 : volumeSeekbar.getProgress() * 100 / volumeSeekbar.getMax();
        displayVolumeStatusIndicator.setText(percent + "%");
        int icon = percent == 0 ? R.drawable.ic_volume_mute : percent < 30 ? R.drawable.ic_volume_min
                : percent < 80 ? R.drawable.ic_volume_mid : R.drawable.ic_volume_max;
        volumeIconIndicator.setImageDrawable(ContextCompat.getDrawable(this, icon));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.radio_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                gotoHome();
                break;
            case R.id.player_menu_share:
                new Share(this, this).shareStationNew(stationName);
                break;
            case R.id.player_menu_popup:
                showMoreMenu(item.getActionView());
                break;
            case R.id.player_menu_settings:
                Intent settings = new Intent(this, Settings.class);
                settings.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(settings);
                break;
            case R.id.player_menu_share_screenshot:
                // Without the storage permission it is asked for, and the user chooses again.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_PERMISSION_GRANTED);
                } else {
                    new Share(this, this).shareStationScreenshots(stationName);
                }
                break;
        }
        // Every item also falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The station menu: about, contact (when it has e-mails or numbers), report, social links
     * (when it has any), its Android app (when it has one) and its website.
     */
    public void showMoreMenu(View view) {
        final ComHelper com = new ComHelper(this);
        // The raw name from the row, not the cleaned title, is what the about page, e-mails and
        // reports receive.
        final String listedName = cv.getAsString("station_name");
        final String[] social = {"social_facebook", "social_twitter", "social_instagram", "social_youtube"};
        final String[] socialTitles = {"FACEBOOK", "TWITTER", "INSTAGRAM", "YOUTUBE"};
        final int[] socialIcons = {R.drawable.menu_popup_social_facebook, R.drawable.menu_popup_social_twitter,
                R.drawable.menu_popup_social_instagram, R.drawable.menu_popup_social_youtube};
        final String[] contacts = {"station_email", "station_telephone", "station_mobile", "station_fax"};
        final int[] contactIcons = {R.drawable.menu_popup_contact_email, R.drawable.menu_popup_contact_telephone,
                R.drawable.menu_popup_contact_mobile, R.drawable.menu_popup_contact_fax};

        // Ids 0 to 5 are fixed whether or not the optional rows are added, so the switch below
        // matches by id and not by position.
        ActionMenu menu = new ActionMenu(this);
        menu.setHeaderTitle(getString(R.string.menu_station_title));
        menu.add(0, getString(R.string.menu_station_about)).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_menu_popup_about));
        if (anyFilled(contacts)) {
            menu.add(1, getString(R.string.menu_station_contact)).setIcon(ContextCompat.getDrawable(this, R.drawable.menu_popup_contactstation));
        }
        menu.add(2, getString(R.string.menu_station_report)).setIcon(ContextCompat.getDrawable(this, R.drawable.menu_popup_reportproblem));
        if (anyFilled(social)) {
            menu.add(3, getString(R.string.menu_station_social)).setIcon(ContextCompat.getDrawable(this, R.drawable.menu_popup_socialicon));
        }
        if (!"".equals(cv.getAsString("app_android"))) {
            menu.add(4, getString(R.string.menu_station_app)).setIcon(ContextCompat.getDrawable(this, R.drawable.menu_popup_android));
        }
        menu.add(5, getString(R.string.menu_station_website)).setIcon(ContextCompat.getDrawable(this, R.drawable.menu_popup_website));
        menu.setOnItemSelectedListener(new ActionMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionMenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        Intent about = new Intent(getApplicationContext(), StationAbout.class);
                        about.putExtra("station_id", id);
                        about.putExtra("station_name", listedName);
                        about.putExtra("station_description", cv.getAsString("station_description"));
                        about.putExtra("station_address", cv.getAsString("station_address"));
                        about.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(about);
                        break;
                    case 1:
                        // Groups of ten: e-mails from 10, telephones from 20, mobiles from 30, faxes
                        // from 40. Numbers lose dashes and spaces; values split on , ; / or |.
                        ActionMenu contactMenu = new ActionMenu(RadioPlayerActivity.this);
                        contactMenu.setHeaderTitle(getString(R.string.menu_contacts_title));
                        for (int c = 0; c < contacts.length; c++) {
                            String value = cv.getAsString(contacts[c]);
                            // Only the e-mail group, c == 0, keeps its dashes and spaces.
                            if (c > 0) {
                                value = value.replace("-", "").replace(" ", "");
                            }
                            if (value.isEmpty()) {
                                continue;
                            }
                            // Example: a telephone value "555-1234 / 555 9876" becomes
                            // "5551234/5559876", splits into two parts and adds ids 20 and 21.
                            String[] parts = value.split("[,;/|]");
                            for (int i = 0; i < parts.length; i++) {
                                contactMenu.add((c + 1) * 10 + i, parts[i].trim()).setIcon(ContextCompat.getDrawable(RadioPlayerActivity.this, contactIcons[c]));
                            }
                        }
                        contactMenu.setOnItemSelectedListener(new ActionMenu.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(ActionMenuItem contact) {
                                // Dividing by ten recovers the group: 1 opens e-mail, 3 calls or
                                // texts the mobile, and telephone and fax (2 and 4) both place a
                                // call.
                                switch (contact.getItemId() / 10) {
                                    case 1:
                                        com.openEmail(id, listedName, contact.getTitle());
                                        break;
                                    case 3:
                                        com.callTextMobile(contact.getTitle());
                                        break;
                                    default:
                                        com.callTelephone(contact.getTitle());
                                }
                            }
                        });
                        contactMenu.show();
                        break;
                    case 2:
                        final String[] reports = {getString(R.string.menu_report_notworking), getString(R.string.menu_report_makesuggestion),
                                getString(R.string.menu_report_incorrectdetails), getString(R.string.menu_report_other_problem)};
                        final int[] reportIcons = {R.drawable.menu_popup_report_notworking, R.drawable.menu_popup_report_makesuggestion,
                                R.drawable.menu_popup_report_incorrectdetails, R.drawable.menu_popup_report_otherproblem};
                        ActionMenu reportMenu = new ActionMenu(RadioPlayerActivity.this);
                        reportMenu.setHeaderTitle(getString(R.string.menu_report_title));
                        for (int i = 0; i < reports.length; i++) {
                            reportMenu.add(i, reports[i]).setIcon(ContextCompat.getDrawable(RadioPlayerActivity.this, reportIcons[i]));
                        }
                        reportMenu.setOnItemSelectedListener(new ActionMenu.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(ActionMenuItem report) {
                                // Item 1 is the make-suggestion entry, so only it gets the
                                // suggestion confirmation; the picked label is passed on as given.
                                com.reportStation(id, listedName, report.getTitle(), report.getItemId() == 1
                                        ? "You're Suggestion Has Been Sent" : "You're Message Has Been Sent");
                            }
                        });
                        reportMenu.show();
                        break;
                    case 3:
                        ActionMenu socialMenu = new ActionMenu(RadioPlayerActivity.this);
                        socialMenu.setHeaderTitle(getString(R.string.menu_social_title));
                        // Ids are the index into social, so the click handler maps each row back
                        // to its column even when some are skipped.
                        for (int i = 0; i < social.length; i++) {
                            if (!cv.getAsString(social[i]).isEmpty()) {
                                socialMenu.add(i, socialTitles[i]).setIcon(ContextCompat.getDrawable(RadioPlayerActivity.this, socialIcons[i]));
                            }
                        }
                        socialMenu.setOnItemSelectedListener(new ActionMenu.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(ActionMenuItem link) {
                                com.openLink(cv.getAsString(social[link.getItemId()]));
                            }
                        });
                        socialMenu.show();
                        break;
                    case 4:
                        com.openLink(cv.getAsString("app_android"));
                        break;
                    case 5:
                        // A station without a website opens its portal page.
                        com.openLink(!"".equals(cv.getAsString("station_website"))
                                ? cv.getAsString("station_website") : "https://www.radio-portal.example/?p=" + id);
                        break;
                }
            }
        });
        menu.show(view);
    }

    /**
     * True as soon as one column is non-empty; an empty array gives false.
     */
    private boolean anyFilled(String[] columns) {
        for (String column : columns) {
            if (!cv.getAsString(column).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Follows the service's broadcasts: buttons, status icon, now-playing text and bitrate.
     */
    private class RadioUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action strings match SERVICE_ACTIONS; actions without a case fall through with
            // no change.
            switch (intent.getAction()) {
                case "CONNECTING":
                    buttonModeBuffering();
                    displayNowPlaying.setText(R.string.display_connecting);
                    break;
                case "NO_INTERNET_CONNECTION":
                    buttonModeStop();
                    // The offline icon is set after buttonModeStop, which would otherwise leave
                    // the stop icon in place.
                    mediaStatus.setImageDrawable(ContextCompat.getDrawable(RadioPlayerActivity.this, R.drawable.ic_mod_offline));
                    displayNowPlaying.setText(R.string.display_noconnection);
                    break;
                case "USE_WIFI_ONLY":
                    DialogInfo info = new DialogInfo(RadioPlayerActivity.this);
                    final AppCompatDialog dialog = info.dialog(getString(R.string.setting_dialog_wifi_only_title),
                            getString(R.string.setting_dialog_wifi_only_message), "", "", getString(R.string.dialog_button_ok));
                    // Only the right button is wired; it closes the dialog.
                    info.getRight().setOnClickListener(v -> dialog.dismiss());
                    break;
                case "PLAYING":
                    buttonModePlaying();
                    showMetaData();
                    break;
                case "PAUSED":
                    buttonModePause();
                    displayNowPlaying.setText(R.string.display_paused);
                    break;
                case "STOPPED":
                    buttonModeStop();
                    displayNowPlaying.setText(R.string.display_stopped);
                    // The bitrate holder stays hidden until showMetaData sees a non-empty bitrate
                    // again.
                    bitrateHolder.setVisibility(View.GONE);
                    displayBitrate.setText("");
                    break;
                case "RECONNECTING":
                    buttonModeBuffering();
                    // As with offline, the reconnect icon replaces the buffering status that
                    // buttonModeBuffering just set.
                    mediaStatus.setImageDrawable(ContextCompat.getDrawable(RadioPlayerActivity.this, R.drawable.ic_mod_reconnect));
                    displayNowPlaying.setText(R.string.display_reconnecting);
                    break;
                case "METADATA_UPDATED":
                    showMetaData();
                    break;
            }
        }
    }
}
