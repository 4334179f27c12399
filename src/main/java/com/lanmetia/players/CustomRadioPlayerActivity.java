/*
 * Plays one user-defined radio station and mirrors the state of its playback. onCreate reads the
 * station id from the launching intent, loads that row through DatabaseManager and binds
 * MainRadioService. When the binding connects, a running stream is left alone if the id matches
 * the "oldid" value that onDestroy stored last time; otherwise the station URL is handed to the
 * service and started. The service reports state through broadcasts, which RadioUpdateReceiver
 * turns into button layouts and status text; the receiver is registered in onResume and
 * unregistered in onPause. Two java.util.Timer tickers post to a main-thread Handler once a
 * second, one for elapsed play time and one for the sleep-timer countdown, and the volume seek bar
 * is kept in step with the music stream volume.
 */
package com.lanmetia.players;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lanmetia.database.DatabaseManager;
import com.lanmetia.menu.ActionMenu;
import com.lanmetia.menu.ActionMenuItem;
import com.lanmetia.radio.MainActivity;
import com.lanmetia.radio.R;
import com.lanmetia.radio.Settings;
import com.lanmetia.radio._Config;
import com.lanmetia.services.MainRadioService;
import com.lanmetia.utilities.AdsLoader;
import com.lanmetia.utilities.AnimateObject;
import com.lanmetia.utilities.ButtonDesigner;
import com.lanmetia.utilities.GetAppType;
import com.lanmetia.utilities.GetThis;
import com.lanmetia.utilities.Logger;
import com.lanmetia.utilities.Orientation;
import com.lanmetia.utilities.TitleCleaner;
import com.lanmetia.utilities.Toast;
import com.google.android.gms.ads.AdListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener so that onCreate can register the activity itself on the media
 * buttons and the hide arrow; onClick then tells them apart by view id.
 */
public class CustomRadioPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    int CURRENT_LAYOUT=0;
    private final static String TAG = "CustomRadioPlayer";
    private GetThis gt;
    private _Config conf;
    /**
     * Holds the station row read in onCreate. The "_id", "station_name" and "serverurl" keys are
     * read from it, and an empty result makes the activity finish without initialising any views.
     */
    private ContentValues cv;
    /**
     * Extras passed to setupPlayer on the first automatic start. They are built only when the
     * station row exists, and the play button passes null instead.
     */
    Bundle bun;
    /**
     * Station id taken from the intent extra "id", defaulting to 0. The connection callback
     * compares it with "oldid", and onDestroy stores it back under that key.
     */
    private int id;

    private TextView displayTimeProgress, toolbarTitle, toolbarSlogan;
    private ImageView btnVolume, btnTimer, btnBassboost, btnEqualizer, btnSurround, btnFavorites, btnServers, btnServersOff, btnMore, volumeIconIndicator;
    private ImageView mediaStop, mediaCancel, mediaPause, mediaPlay, mediaStatus, hideArrow;
    private LinearLayout optionHolder, volumeHolder, displayTimerHolder, mainPlayerHolder, bitrateHolder;
    private TextView displayTimer, displayServerCount, displayVolumeStatusIndicator, displayBitrate;
    private ImageView toolbarTimer, stationLogoSmall, stationLogo;
    /**
     * The sleep-timer display task and its Timer. Both are replaced on every
     * updateShutDownTimerDisplay call and nulled by clearShutDownTimer.
     */
    public TimerTask doAsynchronousTask;
    public Timer timers;
    private SeekBar volumeSeekbar;
    private AudioManager audioManager;
    private TextView displayNowPlaying;
    private MainRadioService radioService;
    /**
     * Drives the once-a-second elapsed-time display. It is cancelled and recreated by
     * updatePlayTimer and cancelled in onDestroy.
     */
    private Timer playTimer;
    private Intent radioBinder;
    /**
     * Created lazily on the first onResume and then reused across every later pause and resume
     * pair.
     */
    private RadioUpdateReceiver radioUpdateReceiver;
    private String from;
    LinearLayout designerBigLogo;
    LinearLayout designerSmallLogo;
    LinearLayout adsLayout;
    Timer timerAds;
    TimerTask asyncTask;
    AdsLoader adsLoader;
    public FirebaseAnalytics mFirebaseAnalytics;
    public static final String LOAD_COMPLETE = "COMPLETE";

    /**
     * Runs on the main thread after the asynchronous bindService in onCreate completes, so the
     * views found in onCreate already exist by then.
     */
    private final ServiceConnection radioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) { // called when the service starts
            // Replaces the unbound placeholder instance that onCreate assigned, so every later
            // call reaches the running service.
            radioService = ((MainRadioService.RadioBinder) service).getService();

            // A match means the previous instance of this screen showed the same station, so
            // playback is kept and only the elapsed-time ticker restarts. For example, station 5
            // reopened after station 5 skips setup, while station 5 opened after station 3 goes to
            // the else branch.
            if(gt.getThisInt("oldid",0)==id){
                updatePlayTimer();
                Log.i(TAG, "Same ID: Continue playing.. Don't setup Player");
            }else{
                // getServerArrays rebuilds the list from cv on each call. Here it is built up to
                // three times, yielding zero or one URL.
                if (!getServerArrays().isEmpty()) {
                    radioService.setStreamArray(getServerArrays());
                }
                // Stops whatever the service is currently playing, so a different station never
                // overlaps the one about to be set up.
                if (radioService.isPlaying()) {
                    radioService.exoStop();
                    Log.i(TAG, "Radio is Playing force stop");
                }
                // Autoplay defaults to true. With an empty URL list, get(0) throws
                // IndexOutOfBoundsException, which the catch absorbs, so nothing starts and the
                // ticker below still runs.
                if(gt.getThisBoolean("autoplaycustom", true)){
                    try{
                        radioService.setupPlayer(getServerArrays().get(0),bun);
                        radioService.setServerPosition(1);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // The ticker is started in both branches so the time display always follows the
                // bound service.
                updatePlayTimer();
            }
            updateMediaPlayerButtons();
            if(radioService!=null){
                runOnUiThread(new Runnable() {
                    public void run() {
                        displayNowPlaying.setText(radioService.getMetaData());
                    }
                });
                // The bitrate is rejected both when it is null and when it is the literal text
                // "null". An empty string hides the holder, and a value such as "128" is shown as
                // "128K".
                if(radioService.getBitrate()!=null && !"null".equals(radioService.getBitrate())){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if(!"".equals(radioService.getBitrate())){
                                displayBitrate.setText(radioService.getBitrate()+"K");
                                new AnimateObject().startAnimateLayoutShow(bitrateHolder);
                            }else{
                                bitrateHolder.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

            // The stored "timer" value decides whether the countdown row is shown. When it is
            // "on", the display ticker is restarted so the remaining time survives the screen
            // being reopened.
            if("on".equals(gt.getThisString("timer","off"))){
                new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
                updateShutDownTimerDisplay("SERVICE CONNECTION");
            }else{
                new AnimateObject().startAnimateLayoutHide(displayTimerHolder);
            }
            if("on".equals(gt.getThisString("timer",""))){
                updateShutDownTimerDisplay("SERVICE CONNECTION");
                Log.i("TIMER", "ON");
            }
            // Any exception while building or logging the analytics event is only printed, so the
            // connection handling above is unaffected.
            try{
                Bundle params = new Bundle();
                params.putInt("radio_id", id);
                params.putString("radio_name", new TitleCleaner().cleanNow(cv.getAsString("station_name")));
                params.putString("radio_url", cv.getAsString("serverurl"));
                params.putString("radio_referrer", from);
                params.putString("player_type", "Custom Player");
                params.putString("screen_orientation", new Orientation().getOrientation(CustomRadioPlayerActivity.this));

                mFirebaseAnalytics.logEvent("custom_station", params);
            }catch(Exception e){
                e.printStackTrace();
            }
            Log.i(TAG, "OnServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Nulling the reference makes the click handlers and tickers skip their service calls
            // until the binding returns.
            radioService = null;
            Log.d(TAG, "SERVICE DISCONNECTED...");
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gt = new GetThis(getApplicationContext());
        // The theme is applied before setContentView so the inflated views use it.
        setTheme(gt.getTheme());
        conf= new _Config();

        Intent intent = getIntent();
        id = intent.getIntExtra("id", 0);
        from = intent.getStringExtra("from");
        gt.saveThisBoolean("iscustomradio", true,"customradio");

        // Launches from the widget skip the slide-in transition; every other launch animates.
        if (!intent.getBooleanExtra("fromwidget", false)) {
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
        // If inflating the layout runs out of memory, the activity asks for garbage collection and
        // recreates itself.
        try {
            setContentView(R.layout.activity_custom_radio_player);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        catch (OutOfMemoryError e)
        {
            System.gc();
            recreate();
        }

        radioService = new MainRadioService();
        try{
            radioBinder = new Intent(this, MainRadioService.class);
            // BIND_AUTO_CREATE starts the service if it is not running. The connection callback
            // arrives later, after onCreate returns.
            bindService(radioBinder, radioConnection, Context.BIND_AUTO_CREATE);
        }catch(Exception e){
            e.printStackTrace();
        }

        // The database is opened only for this single read and closed again right away.
        DatabaseManager db = new DatabaseManager(getApplicationContext());
        db.open();
        cv = db.getCustomRadioStation(id);
        db.close();

        // An empty row means the id matched no station. finish() does not return from the method,
        // so the log line after it still runs.
        if (cv.size() == 0) {
            finish();
            Log.d(TAG, "No station found in database");
        } else {
            bun = new Bundle();
            bun.putInt("id", cv.getAsInteger("_id"));
            bun.putString("station_name", cv.getAsString("station_name"));
            bun.putString("type", "customradio");
            bun.putString("serverurl", cv.getAsString("serverurl"));

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            toolbarTitle = findViewById(R.id.toolbarTitle);
            toolbarSlogan = findViewById(R.id.toolbarSlogan);
            toolbarTimer = findViewById(R.id.action_main_custom_timer);
            // Selecting the TextViews lets marquee-ellipsized text scroll; a TextView that is not
            // selected does not animate.
            toolbarTitle.setSelected(true);
            toolbarSlogan.setSelected(true);
            String station_name = cv.get("station_name").toString();
            station_name = new TitleCleaner().cleanNow(station_name);
            toolbarTitle.setText(station_name);
            // The cleaned station name is stored under "stationname" for use outside this
            // activity.
            gt.saveThisString("stationname", station_name);

            AppBarLayout bar = findViewById(R.id.appBarLayout);
            bar.setBackgroundResource(gt.getGradientTheme());

            displayNowPlaying = findViewById(R.id.displayNowPlaying);
            displayNowPlaying.setSelected(true);
            displayTimeProgress = findViewById(R.id.displayTimeProgress);
            displayTimer = findViewById(R.id.displayTimer);

            displayBitrate = findViewById(R.id.displayBitrate);
            optionHolder = findViewById(R.id.optionHolder);
            volumeHolder = findViewById(R.id.volumeHolder);
            displayTimerHolder = findViewById(R.id.displayTimerHolder);
            bitrateHolder = findViewById(R.id.bitrateHolder);

            mainPlayerHolder = findViewById(R.id.mainPlayerHolder);
            mediaStop = findViewById(R.id.mediaStop);
            mediaCancel = findViewById(R.id.mediaCancel);
            mediaPause = findViewById(R.id.mediaPause);
            mediaPlay = findViewById(R.id.mediaPlay);
            mediaStatus = findViewById(R.id.mediaStatus);

            volumeIconIndicator = findViewById(R.id.volumeIconIndicator);
            volumeSeekbar = findViewById(R.id.volumeSeekbar);
            displayVolumeStatusIndicator = findViewById(R.id.displayVolumeStatusIndicator);
            hideArrow = findViewById(R.id.hideArrow);

            designerBigLogo = findViewById(R.id.designerBigLogo);
            designerSmallLogo = findViewById(R.id.designerSmallLogo);
            adsLayout = findViewById(R.id.adsLayout);

            // Only these five views are registered here, so only their cases in onClick respond to
            // taps set up by this method.
            mediaStop.setOnClickListener(this);
            mediaCancel.setOnClickListener(this);
            mediaPause.setOnClickListener(this);
            mediaPlay.setOnClickListener(this);
            hideArrow.setOnClickListener(this);

            // This must follow the findViewById calls above, because it sets the drawables and
            // enabled state of those media views.
            updateMediaPlayerButtons();
            initializeVolumeControl();
            mainPlayerHolder.setBackgroundResource(gt.getGradientPlayer());
            // Ads are set up only in the free app type and only while the "removeads" flag is
            // false; otherwise the ad area is hidden.
            if (new GetAppType(this).isFree()) {
                if (!gt.getThisBoolean("removeads", false)) {
                    AdListener admobAdsListener = new AdListener() {

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdLoaded() {
                            new AnimateObject().startAnimateLayoutUp(getApplicationContext(), adsLayout);
                            adsLayout.setVisibility(View.VISIBLE);
                            super.onAdLoaded();
                        }

                        // A click on the banner hides it, records the click time under
                        // "lastwatcheds" and calls removeAds, which destroys the loader.
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            new AnimateObject().startAnimateLayoutDown(getApplicationContext(), adsLayout);
                            adsLayout.setVisibility(View.GONE);
                            gt.saveThisLong("lastwatcheds", System.currentTimeMillis());
                            removeAds("Load Small Ads Listener");
                            new Logger().log(TAG, "Ads Clicked, remove ads for 24hours");
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }
                    };
                    adsLoader = new AdsLoader(this);
                    // The dark or light theme selects both the stored unit key and its fallback
                    // from _Config. Each choice is gated by its own show flag, which defaults to
                    // true.
                    if (gt.isDark()) {
                        if (gt.getThisBoolean("smallbanner_show_dark", true)) {
                            adsLoader.InitializeBanner(adsLayout, gt.getThisString("smallbanner_dark", conf.rewarded_video_dark), 5);
                            adsLoader.getAdmobAds().setAdListener(admobAdsListener);
                            new Logger().log(TAG, "smallbanner_dark - Small Portrait");
                        } else {
                            new Logger().log(TAG, "Ads disabled Dark Small Portrait");
                        }
                    } else {
                        if (gt.getThisBoolean("smallbanner_show_light", true)) {
                            adsLoader.InitializeBanner(adsLayout, gt.getThisString("smallbanner_light", conf.rewarded_video_light), 5);
                            adsLoader.getAdmobAds().setAdListener(admobAdsListener);
                            new Logger().log(TAG, "smallbanner_light - Small Portrait");
                        } else {
                            new Logger().log(TAG, "Ads disabled Light Small Portrait");
                        }
                    }
                } else {
                    adsLayout.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Swaps the small logo for the big one and tears down the banner. The argument only labels the
     * log line.
     */
    private void removeAds(String where) {
        new AnimateObject().startAnimateLayoutDown(getApplicationContext(), designerSmallLogo);
        new AnimateObject().startAnimateLayoutUp(getApplicationContext(), designerBigLogo);
        if(adsLoader!=null) {
            adsLoader.DestroyAds();
        }
        adsLayout.setVisibility(View.GONE);
        Log.d(TAG,"Remove Ads From: "+where);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics instance is fetched here, so it is set before the resumed screen handles
        // user actions.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The orientation is locked while the activity is visible and unlocked again in onStop.
        new Orientation().lockOrientation(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        new Orientation().unlockOrientation(this);
    }

    /**
     * Collects the non-empty URLs stored under the listed keys. With only "serverurl" listed, the
     * result holds either zero or one entry.
     */
    private ArrayList<String> getServerArrays() {
        String[] urlKeys = {"serverurl"};
        ArrayList<String> servers = new ArrayList<>();
        for (int i = 0; i < urlKeys.length; i++) {
            if (!cv.get(urlKeys[i]).toString().isEmpty()) {
                servers.add(cv.get(urlKeys[i]).toString());
            }
        }
        return servers;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Stop and cancel both end the stream with exoStop; they differ only in which button
            // layout shows them.
            case R.id.mediaStop:
                if (radioService != null) {
                    radioService.exoStop();
                }
                break;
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

            // When the service reports paused, it issues the same exoPause call the pause button
            // makes and restores the current metadata. Otherwise it sets up the first URL again,
            // passing null extras instead of bun.
            case R.id.mediaPlay:
                Log.d(TAG, "Server:" + cv.getAsString("serverurl"));
                if (radioService != null) {
                    if (radioService.isPaused()) {
                        radioService.exoPause();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                displayNowPlaying.setText(radioService.getMetaData());
                            }
                        });
                    } else if (!getServerArrays().isEmpty()) {
                        radioService.setupPlayer(getServerArrays().get(0),null);
                    }
                }

                break;

            case R.id.hideArrow:

                gotoHome();
                break;

            // The volume button switches between the volume and option rows and saves the visible
            // one as "defaultholder". If the volume row is hidden it is shown; if the option row
            // is hidden it is shown; and when both are visible, the volume row is hidden.
            case R.id.btnVolume:
                if (volumeHolder.getVisibility() == View.GONE) {
                    volumeHolder.setVisibility(View.VISIBLE);
                    btnVolume.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.media_option_button));
                    new AnimateObject().startAnimateLayoutShow(volumeHolder);
                    optionHolder.setVisibility(View.GONE);
                    gt.saveThisString("defaultholder", "volume");
                } else {
                    if (optionHolder.getVisibility() == View.GONE) {
                        optionHolder.setVisibility(View.VISIBLE);
                        btnVolume.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.media_volume_button));
                        new AnimateObject().startAnimateLayoutShow(optionHolder);
                        volumeHolder.setVisibility(View.GONE);
                        gt.saveThisString("defaultholder", "option");
                    } else {
                        if (volumeHolder.getVisibility() == View.VISIBLE && optionHolder.getVisibility() == View.VISIBLE) {
                            optionHolder.setVisibility(View.VISIBLE);
                            btnVolume.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.media_volume_button));
                            new AnimateObject().startAnimateLayoutShow(optionHolder);
                            volumeHolder.setVisibility(View.GONE);
                            gt.saveThisString("defaultholder", "option");
                        }
                    }
                }
                break;
        }
    }

    /**
     * CLEAR_TOP returns to an existing MainActivity instead of stacking a new one. This screen
     * then finishes with a slide-down exit.
     */
    public void gotoHome() {
        Intent addIntent = new Intent();
        addIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        addIntent.setClass(this, MainActivity.class);
        startActivity(addIntent);
        finish();
        overridePendingTransition(0,R.anim.slide_swipedown);
    }

    /**
     * The volume keys move the seek bar by one step, and its change listener writes the stream
     * volume. SeekBar clamps the value to 0 through max. Returning true keeps the system volume
     * handling from also acting.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int currentVolume = volumeSeekbar.getProgress();
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeSeekbar.setProgress(currentVolume + 1);
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeSeekbar.setProgress(currentVolume - 1);
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed through gotoHome, so it always lands on MainActivity instead of the
            // previous task entry.
            gotoHome();
            Log.d(TAG,"Back Key");
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
        return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume. The receiver object is kept
        // so the next resume registers the same instance.
        if (radioUpdateReceiver != null)
            unregisterReceiver(radioUpdateReceiver);
        if(adsLoader!=null){
            adsLoader.PauseAds();
        }super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adsLoader!=null){
            adsLoader.ResumeAds();
        }
        if (radioUpdateReceiver == null) radioUpdateReceiver = new RadioUpdateReceiver();
        // From API 26, the overload taking RECEIVER_EXPORTED is used; older versions use the
        // two-argument overload. Both branches register the same fourteen actions, each with its
        // own filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(radioUpdateReceiver, new IntentFilter("CREATED"),Context.RECEIVER_EXPORTED);
            registerReceiver(radioUpdateReceiver, new IntentFilter("DESTROYED"),Context.RECEIVER_EXPORTED);
            registerReceiver(radioUpdateReceiver, new IntentFilter("CONNECTING"),Context.RECEIVER_EXPORTED);
            registerReceiver(radioUpdateReceiver, new IntentFilter("PLAYING"),Context.RECEIVER_EXPORTED);
            registerReceiver(radioUpdateReceiver, new IntentFilter("PAUSED"),Context.RECEIVER_EXPORTED);
            registerReceiver(radioUpdateReceiver, new IntentFilter("STOPPED"),Context.RECEIVER_EXPORTED);
            registerReceiver(radioUpdateReceiver, new IntentFilter("COMPLETED"),Context.RECEIVER_EXPORTED);
            registerReceiver(radioUpdateReceiver, new IntentFilter("RECONNECTING"),Context.RECEIVER_EXPORTED);
            registerReceiver(radioUpdateReceiver, new IntentFilter("NO_INTERNET_CONNECTION"),Context.RECEIVER_EXPORTED);
            registerReceiver(radioUpdateReceiver, new IntentFilter("USE_WIFI_ONLY"),Context.RECEIVER_EXPORTED);
            registerReceiver(radioUpdateReceiver, new IntentFilter("ERROR"),Context.RECEIVER_EXPORTED);
            registerReceiver(radioUpdateReceiver, new IntentFilter("METADATA_UPDATED"),Context.RECEIVER_EXPORTED);
            registerReceiver(radioUpdateReceiver, new IntentFilter("NO_RESPONSE"),Context.RECEIVER_EXPORTED);
            registerReceiver(radioUpdateReceiver, new IntentFilter("DATA_UPDATED"),Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(radioUpdateReceiver, new IntentFilter("CREATED"));
            registerReceiver(radioUpdateReceiver, new IntentFilter("DESTROYED"));
            registerReceiver(radioUpdateReceiver, new IntentFilter("CONNECTING"));
            registerReceiver(radioUpdateReceiver, new IntentFilter("PLAYING"));
            registerReceiver(radioUpdateReceiver, new IntentFilter("PAUSED"));
            registerReceiver(radioUpdateReceiver, new IntentFilter("STOPPED"));
            registerReceiver(radioUpdateReceiver, new IntentFilter("COMPLETED"));
            registerReceiver(radioUpdateReceiver, new IntentFilter("RECONNECTING"));
            registerReceiver(radioUpdateReceiver, new IntentFilter("NO_INTERNET_CONNECTION"));
            registerReceiver(radioUpdateReceiver, new IntentFilter("USE_WIFI_ONLY"));
            registerReceiver(radioUpdateReceiver, new IntentFilter("ERROR"));
            registerReceiver(radioUpdateReceiver, new IntentFilter("METADATA_UPDATED"));
            registerReceiver(radioUpdateReceiver, new IntentFilter("NO_RESPONSE"));
            registerReceiver(radioUpdateReceiver, new IntentFilter("DATA_UPDATED"));
        }

        // "recreate" is a one-shot flag. It is reset to "no" before recreate, so the next onResume
        // does not recreate again.
        if("yes".equals(gt.getThisString("recreate","no"))){
            gt.saveThisString("recreate","no");
            recreate();
        }

        if (new GetAppType(this).isFree()) {
            if (!gt.getThisBoolean("removeads", false)) {
                if(adsLoader!=null) {
                    adsLoader.ResumeAds();
                }
            }
        }
        // Buttons and volume are read again on every resume, so changes made while the screen was
        // hidden are shown.
        updateMediaPlayerButtons();initializeVolumeControl();
    }

    @Override
    protected void onDestroy() {
        // Stores the id before teardown, so the next launch for the same station continues
        // playback instead of restarting it.
        gt.saveThisInt("oldid",id);
        if (playTimer != null) {
            playTimer.cancel();
        }
        if (radioService != null) {
            // Only a stream that is not playing gets stopped. A playing stream keeps running in
            // the service after this screen closes.
            if (!radioService.isPlaying()) {
                radioService.exoStop();
            }
            unbindService(radioConnection);
            Log.i(TAG, "Successfully destroyed radioService...");

        }
        // Clears only the display ticker; a countdown already started in the service through
        // startShutdownTimer is not touched here.
        clearShutDownTimer();
        if (new GetAppType(this).isFree()) {
            if (!gt.getThisBoolean("removeads", false)) {
                if(adsLoader!=null) {
                    adsLoader.DestroyAds();
                }
            }
        }
        super.onDestroy();
    }
    /**
     * The timer icon follows the stored "timer" value, and any value other than "on" shows the
     * inactive icon.
     */
    private void updateTimerButton() {
        if ("on".equals(gt.getThisString("timer", "off"))) {
            btnTimer.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.media_timer_active));
        } else {
            btnTimer.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.media_timer_inactive));
        }
    }

    public void updateMediaPlayerButtons() {
        if (radioService != null) {
            // Buffering is checked first so that a stream that is still loading shows the buffering
            // layout even if other flags are also set. With no bound service, nothing changes.
            if (radioService.isBuffering()) {
                buttonModeBuffering();
            } else {
                // Paused is checked before playing, so a paused stream shows the pause layout with
                // play enabled.
                if (radioService.isPaused()) {
                    buttonModePause();
                } else {
                    if (radioService.isBuffering()) {
                        buttonModeBuffering();
                    } else {
                        if (radioService.isPlaying()) {
                            buttonModePlaying();
                        } else {
                            buttonModeStop("initializePlayer");
                        }
                    }
                }
            }
        }
    }

    /**
     * Play stays visible but disabled while stop and pause are active. Cancel is hidden because it
     * is used only while buffering.
     */
    private void buttonModePlaying() {
        mediaPlay.setVisibility(View.VISIBLE);
        mediaPlay.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.media_play_off_button));
        mediaPlay.setEnabled(false);
        mediaStop.setEnabled(true);
        mediaStop.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.media_stop_on_button));
        mediaPause.setEnabled(true);
        mediaPause.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.media_pause_on_button));
        mediaCancel.setVisibility(View.GONE);
        mediaCancel.setEnabled(false);
        mediaStatus.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_mod_playing));
        Log.d("BUTTON", "MODE PLAYING");
    }

    /**
     * Only cancel is usable while connecting. Play is removed from the layout and stop and pause
     * are disabled.
     */
    private void buttonModeBuffering() {
        mediaStop.setEnabled(false);
        mediaStop.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.media_stop_off_button));
        mediaCancel.setVisibility(View.VISIBLE);
        mediaCancel.setEnabled(true);
        mediaPlay.setVisibility(View.GONE);
        mediaPlay.setEnabled(false);
        mediaPause.setEnabled(false);
        mediaPause.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.media_pause_off_button));
        mediaStatus.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_mod_buffering));
        Log.d("BUTTON", "MODE BUFFERING");
    }

    /**
     * Play and stop are enabled and pause is disabled, letting the user either resume or end the
     * stream.
     */
    private void buttonModePause() {
        mediaStop.setEnabled(true);
        mediaStop.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.media_stop_on_button));
        mediaCancel.setVisibility(View.GONE);
        mediaCancel.setEnabled(false);
        mediaPlay.setVisibility(View.VISIBLE);
        mediaPlay.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.media_play_on_button));
        mediaPlay.setEnabled(true);
        mediaPause.setEnabled(false);
        mediaPause.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.media_pause_off_button));
        mediaStatus.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_mod_pause));
    }

    /**
     * Only play is enabled. The message only tags the log line, for example "initializePlayer" or
     * "MODE_STOPPED".
     */
    private void buttonModeStop(String msg) {
        mediaStop.setEnabled(false);
        mediaStop.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.media_stop_off_button));
        mediaCancel.setVisibility(View.GONE);
        mediaCancel.setEnabled(false);
        mediaPlay.setVisibility(View.VISIBLE);
        mediaPlay.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.media_play_on_button));
        mediaPlay.setEnabled(true);
        mediaPause.setEnabled(false);
        mediaPause.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.media_pause_off_button));
        mediaStatus.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_mod_stop));
        Log.d("BUTTON", "MODE STOP - " + msg);
    }

    /**
     * Same button states as the stop layout, but with the offline status icon.
     */
    private void buttonModeNoInternet() {
        mediaStop.setEnabled(false);
        mediaStop.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.media_stop_off_button));
        mediaCancel.setVisibility(View.GONE);
        mediaCancel.setEnabled(false);
        mediaPlay.setVisibility(View.VISIBLE);
        mediaPlay.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.media_play_on_button));
        mediaPlay.setEnabled(true);
        mediaPause.setEnabled(false);
        mediaPause.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.media_pause_off_button));
        mediaStatus.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_mod_offline));
    }

    /**
     * Item ids 0 to 7 map to the sleep-timer choices. Item 0, "CANCEL TIMER", is added only while
     * "timer" is "on". Each duration passes seconds to the service, for example 1 hour becomes
     * 3600 and 6 hours becomes 21600.
     */
    public void showTimerMenu(View v) {
        ActionMenu bottomMenu = new ActionMenu(this);
        bottomMenu.setHeaderTitle(getResources().getString(R.string.dialog_title_sleep_timer));
        if ("on".equals(gt.getThisString("timer", ""))) {
            bottomMenu.add(0, "CANCEL TIMER").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_timer_cancel));
        }
        bottomMenu.add(1, "30 MINUTES").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_timer));
        bottomMenu.add(2, "1 HOUR").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_timer));
        bottomMenu.add(3, "2 HOURS").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_timer));
        bottomMenu.add(4, "3 HOURS").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_timer));
        bottomMenu.add(5, "4 HOURS").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_timer));
        bottomMenu.add(6, "5 HOURS").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_timer));
        bottomMenu.add(7, "6 HOURS").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_timer));
        bottomMenu.setOnItemSelectedListener(new ActionMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionMenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        // Cancelling sets "timer" to "off" and stops both the display ticker and
                        // the service countdown.
                        gt.saveThisString("timer", "off");
                        clearShutDownTimer();
                        if (radioService != null) {
                            radioService.stopShutdownTimer();
                        }
                        new Toast(CustomRadioPlayerActivity.this).showToast("SLEEP TIMER CANCELLED");
                        new AnimateObject().startAnimateLayoutHide(displayTimerHolder);
                        break;
                    case 1:
                        // The old display ticker is cleared before the service countdown restarts.
                        // updateShutDownTimerDisplay then sets "timer" to "on" and starts a fresh
                        // ticker.
                        clearShutDownTimer();
                        if (radioService != null) {
                            radioService.startShutdownTimer(1800);
                        }
                        updateShutDownTimerDisplay("Button");
                        new Toast(CustomRadioPlayerActivity.this).showToast("30 MINUTES SLEEP TIMER ACTIVE");
                        new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
                        break;
                    case 2:
                        clearShutDownTimer();
                        if (radioService != null) {
                            radioService.startShutdownTimer(3600);
                        }
                        updateShutDownTimerDisplay("Button");
                        new Toast(CustomRadioPlayerActivity.this).showToast("1 HOUR SLEEP TIMER ACTIVE");
                        new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
                        break;
                    case 3:
                        clearShutDownTimer();
                        if (radioService != null) {
                            radioService.startShutdownTimer(7200);
                        }
                        updateShutDownTimerDisplay("Button");
                        new Toast(CustomRadioPlayerActivity.this).showToast("2 HOUR SLEEP TIMER ACTIVE");
                        new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
                        break;
                    case 4:
                        clearShutDownTimer();
                        if (radioService != null) {
                            radioService.startShutdownTimer(10800);
                        }
                        updateShutDownTimerDisplay("Button");
                        new Toast(CustomRadioPlayerActivity.this).showToast("3 HOUR SLEEP TIMER ACTIVE");
                        new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
                        break;
                    case 5:
                        clearShutDownTimer();
                        if (radioService != null) {
                            radioService.startShutdownTimer(14400);
                        }
                        updateShutDownTimerDisplay("Button");
                        new Toast(CustomRadioPlayerActivity.this).showToast("4 HOUR SLEEP TIMER ACTIVE");
                        new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
                        break;
                    case 6:
                        clearShutDownTimer();
                        if (radioService != null) {
                            radioService.startShutdownTimer(18000);
                        }
                        updateShutDownTimerDisplay("Button");
                        new Toast(CustomRadioPlayerActivity.this).showToast("5 HOUR SLEEP TIMER ACTIVE");
                        new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
                        break;
                    case 7:
                        clearShutDownTimer();
                        if (radioService != null) {
                            radioService.startShutdownTimer(21600);
                        }
                        updateShutDownTimerDisplay("Button");
                        new Toast(CustomRadioPlayerActivity.this).showToast("6 HOUR SLEEP TIMER ACTIVE");
                        new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
                        break;
                }
            }
        });
        bottomMenu.show(v);
    }

    /**
     * Marks the timer as on, shows the remaining time once, then refreshes it every 1000 ms
     * starting immediately. The argument only tags the log lines.
     */
    public void updateShutDownTimerDisplay(final String where) {
        gt.saveThisString("timer", "on");
        if (radioService != null) {
            displayTimer.setText(radioService.getShutdownTimer());
        }
        clearShutDownTimer();
        // new Handler() binds to the calling thread's looper. The TimerTask runs on the Timer
        // thread and posts through this handler, so the view updates run on the thread that called
        // this method.
        final Handler handler = new Handler();
        timers = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (radioService != null) {
                            displayTimer.setText(radioService.getShutdownTimer());
                            // Once the service's stime drops below 1, the ticker clears itself,
                            // sets "timer" to "off", hides the display and stops the stream.
                            if (radioService.stime < 1) {
                                clearShutDownTimer();
                                gt.saveThisString("timer", "off");
                                new Toast(CustomRadioPlayerActivity.this).showToast("TIMERS UP - RADIO STOP");
                                new AnimateObject().startAnimateTextHide(displayTimer);
                                radioService.exoStop();
                            }
                        }
                        Log.i(where, "timer");
                    }
                });
            }
        };
        timers.schedule(doAsynchronousTask, 0, 1000);
    }


    /**
     * Cancelling the Timer ends its background thread. Nulling both fields makes a second call do
     * nothing except log.
     */
    public void clearShutDownTimer() {
        if (timers != null) {
            timers.cancel();
            timers = null;
        }
        if (doAsynchronousTask != null) {
            doAsynchronousTask.cancel();
            doAsynchronousTask = null;
        }
        Log.i("TIMER", "cleared");
    }

    /**
     * A single OK button on the right is shown and dismisses the dialog; the left and centre
     * buttons are hidden. A failure in show is printed and the dialog is dismissed.
     */
    public void ShowDialog(String dialogTitle, String dialogMessage) {
        final AppCompatDialog dialog = new AppCompatDialog(CustomRadioPlayerActivity.this);
        dialog.setContentView(R.layout.dialog_box);
        TextView titleDialog = dialog.findViewById(R.id.titleDialog);
        TextView messageDialog = dialog.findViewById(R.id.messageDialog);
        titleDialog.setText(dialogTitle);
        messageDialog.setText(dialogMessage);
        Button btn_left = dialog.findViewById(R.id.btn_left);
        Button btn_center = dialog.findViewById(R.id.btn_center);
        Button btn_right = dialog.findViewById(R.id.btn_right);

        new ButtonDesigner(this).applyButtonGradients(btn_left);
        new ButtonDesigner(this).applyButtonGradients(btn_center);
        new ButtonDesigner(this).applyButtonGradients(btn_right);

        btn_left.setVisibility(View.GONE);
        btn_center.setVisibility(View.GONE);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setText(getResources().getString(R.string.dialog_button_ok));
        try {
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
        }

        btn_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void initializeVolumeControl() {
        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The seek bar range equals the music stream's step count, so each progress unit is
            // one volume step; for example, a max of 15 gives progress values 0 through 15.
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                    updateVolumeValue();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    updateVolumeValue();
                }

                @Override
                public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
                    // Every progress change is written to the stream with flags 0, so no system
                    // volume panel appears. This includes changes from the volume keys and the
                    // setProgress call above.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    updateVolumeValue();
                }
            });
            updateVolumeValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateVolumeValue() {
        try {
            // For example, progress 7 of 15 gives 46.67, which truncates to 46 and selects the mid
            // icon. With a max of 0, the division gives NaN, which casts to 0 and shows 0% with
            // the mute icon.
            double percent = (double) volumeSeekbar.getProgress() / (double) volumeSeekbar.getMax() * 100.0;
            float percentFloat = Float.valueOf(String.valueOf(percent));
            int volumePercent = (int) percentFloat;

            if (volumePercent >= 100) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        displayVolumeStatusIndicator.setText("100%");
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        displayVolumeStatusIndicator.setText(String.valueOf(volumePercent) + "%");
                    }
                });
            }
            // Icon bands are 0 for mute, 1 to 29 for min, 30 to 79 for mid, and 80 and above for
            // max.
            if (volumePercent == 0) {
                volumeIconIndicator.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_volume_mute));
            } else {
                if (volumePercent >= 1 && volumePercent < 30) {
                    volumeIconIndicator.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_volume_min));
                } else {
                    if (volumePercent >= 30 && volumePercent < 80) {
                        volumeIconIndicator.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_volume_mid));
                    } else {
                        if (volumePercent >= 80) {
                            volumeIconIndicator.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_volume_max));
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first line reads radioService directly, so this must only be called while the service
     * reference is set. The ticker refreshes the elapsed time every second; it replaces the one an
     * earlier call started, and onDestroy cancels it.
     */
    public void updatePlayTimer() {
        displayTimeProgress.setText(radioService.getPlayingTime());
        final Handler handler = new Handler();
        if (playTimer != null) {
            playTimer.cancel();
        }
        playTimer = new Timer();
        // This local task shadows the doAsynchronousTask field, so the sleep-timer task kept in
        // that field is unaffected by this method.
        TimerTask doAsynchronousTask = new TimerTask() {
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
        };
        playTimer.schedule(doAsynchronousTask, 0, 1000);
    }

    /**
     * Maps the display rotation to a name. ROTATION_270 and any other value fall through to
     * reverse landscape.
     */
    public String getOrientation() {
        String orientation;
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                orientation = "SCREEN_ORIENTATION_PORTRAIT";
                break;
            case Surface.ROTATION_90:
                orientation = "SCREEN_ORIENTATION_LANDSCAPE";
                break;
            case Surface.ROTATION_180:
                orientation = "SCREEN_ORIENTATION_REVERSE_PORTRAIT";
                break;
            default:
                orientation = "SCREEN_ORIENTATION_REVERSE_LANDSCAPE";
                break;
        }
        return orientation;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.custom_player_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // This local id shadows the station id field within this method.
        int id = item.getItemId();
        if (id == R.id.action_main_custom_timer) {
            View v = item.getActionView();
            showTimerMenu(v);
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Registered for fourteen actions, but only CONNECTING, NO_INTERNET_CONNECTION, USE_WIFI_ONLY,
     * PLAYING, PAUSED, STOPPED, RECONNECTING, METADATA_UPDATED and DATA_UPDATED are acted on. The
     * rest pass through the chain with no effect. getAction() is dereferenced directly, so each
     * broadcast must carry an action.
     */
    private class RadioUpdateReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("CONNECTING")) {
                buttonModeBuffering();
                runOnUiThread(new Runnable() {
                    public void run() {
                        displayNowPlaying.setText(R.string.display_connecting);
                    }
                });
            } else {
                if (intent.getAction().equals("NO_INTERNET_CONNECTION")) {
                    // Shows the connection dialog and switches to the offline layout, which leaves
                    // play enabled for a retry.
                    ShowDialog("CONNECTION PROBLEM", "Please check your internet connection and try again.");
                    buttonModeNoInternet();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            displayNowPlaying.setText(R.string.display_noconnection);

                        }
                    });
                } else {
                    // This dialog cannot be cancelled by back or by tapping outside. OK only
                    // dismisses it, while the centre button opens Settings and finishes this
                    // screen.
                    if (intent.getAction().equals("USE_WIFI_ONLY")) {
                        final AppCompatDialog dialog = new AppCompatDialog(CustomRadioPlayerActivity.this);
                        dialog.setContentView(R.layout.dialog_box);
                        TextView titleDialog = dialog.findViewById(R.id.titleDialog);
                        TextView messageDialog = dialog.findViewById(R.id.messageDialog);
                        titleDialog.setText(getResources().getString(R.string.setting_dialog_wifi_only_title));
                        messageDialog.setText(getResources().getString(R.string.setting_dialog_wifi_only_message));
                        Button btn_left = dialog.findViewById(R.id.btn_left);
                        Button btn_center = dialog.findViewById(R.id.btn_center);
                        new ButtonDesigner(CustomRadioPlayerActivity.this).applyButtonGradients(btn_left);
                        btn_left.setText(getResources().getString(R.string.dialog_button_ok));
                        btn_center.setText(getResources().getString(R.string.setting_dialog_option));
                        try {
                            dialog.setCancelable(false);
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                        new ButtonDesigner(CustomRadioPlayerActivity.this).applyButtonGradients(btn_center);
                        btn_left.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        btn_center.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent mainIntent = new Intent();
                                mainIntent.setClass(CustomRadioPlayerActivity.this, Settings.class);
                                startActivity(mainIntent);
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.show();
                    } else {
                        if (intent.getAction().equals("PLAYING")) {
                            buttonModePlaying();
                        } else if (intent.getAction().equals("PAUSED")) {
                            buttonModePause();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    displayNowPlaying.setText(R.string.display_paused);
                                }
                            });
                        } else {
                            if (intent.getAction().equals("STOPPED")) {
                                buttonModeStop("MODE_STOPPED");
                                // STOPPED hides the bitrate row, clears its text and restarts the
                                // elapsed-time ticker.
                                updatePlayTimer();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        displayNowPlaying.setText(R.string.display_stopped);
                                    }
                                });
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        bitrateHolder.setVisibility(View.GONE);
                                        displayBitrate.setText("");
                                    }
                                });
                            } else {
                                if (intent.getAction().equals("RECONNECTING")) {
                                    buttonModeBuffering();
                                    // The reconnect icon is set after buttonModeBuffering; the
                                    // reverse order would overwrite it with the buffering icon.
                                    mediaStatus.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_mod_reconnect));
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            displayNowPlaying.setText(R.string.display_reconnecting);
                                        }
                                    });
                                } else {
                                    if (intent.getAction().equals("METADATA_UPDATED")) {
                                        if (radioService != null) {
                                            if (displayNowPlaying.getText().toString() != radioService.getMetaData()) {
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        // Empty metadata is skipped, so the last shown title
                                                        // stays instead of being blanked.
                                                        if(!radioService.getMetaData().isEmpty()){
                                                            displayNowPlaying.setText(radioService.getMetaData());
                                                        }
                                                    }
                                                });
                                            }
                                            // Uses the same bitrate rules as the connection
                                            // callback: null or "null" changes nothing, an empty
                                            // value hides the row, and "128" shows "128K".
                                            if (radioService.getBitrate() != null && !"null".equals(radioService.getBitrate())) {
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        if (!"".equals(radioService.getBitrate())) {
                                                            displayBitrate.setText(radioService.getBitrate() + "K");
                                                            new AnimateObject().startAnimateLayoutShow(bitrateHolder);
                                                        } else {
                                                            bitrateHolder.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        // DATA_UPDATED is only logged; nothing on screen changes.
                                        if (intent.getAction().equals("DATA_UPDATED")) {
                                            Log.d(TAG,"CustomRadioPlayer Data Updated");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


}
