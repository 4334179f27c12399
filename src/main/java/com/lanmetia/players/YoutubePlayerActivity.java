/*
 * Plays one station's video in an embedded WebView, with a full-screen player, a volume slider,
 * favorites, sharing, a sleep timer and station menus around it. onCreate loads the station row by
 * the "id" extra into cv, builds the views, binds to MainRadioService and loads the embed page.
 * When the binding completes, onServiceConnected stops any audio the service is playing, hands it
 * the station bundle, resumes the timer display and logs an analytics event. The sleep timer
 * counts down inside the service; this screen only polls it once a second and reloads the page
 * without autoplay when it reaches zero. onDestroy releases the WebView, unbinds, cancels the poll
 * and clears the service's bundle.
 */
package com.lanmetia.players;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lanmetia.activity.StationAbout;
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
import com.lanmetia.utilities.ComHelper;
import com.lanmetia.utilities.Connection;
import com.lanmetia.utilities.GetAppType;
import com.lanmetia.utilities.GetThis;
import com.lanmetia.utilities.Logger;
import com.lanmetia.utilities.Orientation;
import com.lanmetia.utilities.Share;
import com.lanmetia.utilities.TitleCleaner;
import com.lanmetia.utilities.Toast;
import com.lanmetia.utilities.WifiOnlyConnection;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that is its own click listener for the player buttons. It keeps the station row, the
 * service reference and the sleep-timer poll as fields shared across the lifecycle callbacks,
 * menus and dialogs below.
 */
@SuppressLint("SetJavaScriptEnabled")
public class YoutubePlayerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Log tag used by the Logger and Log calls in this class.
     */
    private static final String TAG = "YoutubeActivity";
    public static final String LOAD_COMPLETE = "COMPLETE";
    /**
     * Request code compared in onRequestPermissionsResult; that is the only code it reacts to.
     */
    private static final int WRITE_PERMISSION_GRANTED = 1;

    /**
     * mainPlayerHolder gets the player gradient background. displayTimerHolder wraps the countdown
     * text and is animated in or out as the sleep timer starts or stops.
     */
    private LinearLayout mainPlayerHolder,displayTimerHolder;
    /**
     * Intent used to bind MainRadioService. It doubles as the marker closeWeb checks before
     * unbinding, so it is null only when onCreate returned before reaching the bind.
     */
    private Intent radioBinder;
    /**
     * A locally constructed instance until onServiceConnected replaces it with the bound one, and
     * null again after a disconnect. Every use below except the timer menu and poll assumes it is
     * non-null.
     */
    private MainRadioService radioService;
    private RadioUpdateReceiver radioUpdateReceiver;

    /**
     * Station row read from the database in onCreate. It stays empty when no row matches the id,
     * in which case the activity finishes without building its views.
     */
    private ContentValues cv;
    public WebView webContent;
    /**
     * Preference helper: every "timer", "autoplay", "removeads", theme and banner value in this
     * class is read or written through it by key.
     */
    private GetThis gt;

    private AudioManager audioManager;

    LinearLayout adsLayout;
    /**
     * Created only for the free app type when ads are not removed, so each use checks for null.
     */
    private AdsLoader adsLoader;

    private ImageView btnFavorites,btnMore,btnShare,btnTimer,mediaRefresh,hideArrow;
    private ImageView volumeIconIndicator;
    private SeekBar volumeSeekbar;
    private TextView displayVolumeStatusIndicator,displayTimer;

    private TextView toolbarTitle,toolbarSlogan;

    /**
     * The Timer and its task that refresh the countdown once a second. They are created only by
     * updateShutDownTimerDisplay and released only by clearShutDownTimer.
     */
    public Timer timers;
    public TimerTask doAsynchronousTask;


    /**
     * Set in onStart and read by the analytics calls in onServiceConnected and toggleFavorites.
     */
    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Supplies the default banner unit strings when none are stored in preferences.
     */
    private _Config conf;

    /**
     * Station data handed to the service: the id, name, type "youtube" and web link. It stays null
     * when the station is missing, and onDestroy sends null to the service in its place.
     */
    private Bundle bun;

    /**
     * Station id from the launching intent, defaulting to 0. It keys every database lookup and
     * analytics event here.
     */
    private int id;
    /**
     * Referrer label from the launching intent, passed on only as the radio_referrer analytics
     * value.
     */
    String from;
    // connection to MainRadioService
    private final ServiceConnection radioConnection = new ServiceConnection() {

        // Runs on the main thread after bindService succeeds, so it always runs after onCreate has
        // returned. That is why the finishing check below must come before any view is touched.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder iBinder) {
            // cast the binder as our radio service binder object
            MainRadioService.RadioBinder binder =
                    (MainRadioService.RadioBinder) iBinder;
            // get the service instance
            radioService = binder.getService();
            //stop the radio if it's playing
            if (radioService != null ) {

                if(radioService.isPlaying()){
                    radioService.exoStop();
                }
                radioService.updateBundle(bun);
            }
            // A screen whose station was not found has finished without views to update.
            if(isFinishing()){
                return;
            }

            // The "timer" preference is "on" while a sleep timer runs. It survives this activity,
            // so a reopened player shows the countdown again and restarts its once-a-second poll.
            if("on".equals(gt.getThisString("timer", "off"))){
                new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
                updateShutDownTimerDisplay("SERVICE CONNECTION");
            }else{
                new AnimateObject().startAnimateLayoutHide(displayTimerHolder);
            }

            // Same test as above. Because updateShutDownTimerDisplay clears the poll before
            // scheduling a new one, this second call replaces the Timer that was just started
            // rather than adding another.
            if("on".equals(gt.getThisString("timer",""))){
                updateShutDownTimerDisplay("SERVICE CONNECTION");
                Log.i("TIMER", "ON");
            }

            // Any exception while building or sending the analytics event is printed and ignored,
            // so a missing value or analytics instance cannot stop the connection handling.
            try {
                //LOG ANALYTIC EVENT
                Bundle params = new Bundle();
                params.putInt("radio_id", id);
                params.putString("radio_name",new TitleCleaner().cleanNow(cv.getAsString("station_name")));
                params.putString("radio_category",cv.getAsString("station_category"));
                params.putString("radio_region",cv.getAsString("station_region"));
                params.putString("radio_band",cv.getAsString("station_band"));
                params.putString("radio_referrer",from);
                params.putString("player_type","Youtube Player");
                params.putString("screen_orientation", new Orientation().getOrientation(YoutubePlayerActivity.this));
                mFirebaseAnalytics.logEvent("radio_station", params);
            }catch(Exception e){
                e.printStackTrace();
            }

            Log.i(TAG,"OnServiceConnected");
        }
        // Called when the service process is lost. Clearing the reference makes the null checks in
        // the timer menu and the poll skip the service.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            radioService = null;
            Log.d(TAG,"SERVICE DISCONNECTED...");
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper must exist before setTheme, and setTheme must run before setContentView so
        // the inflated views pick up the chosen theme.
        super.onCreate(savedInstanceState);
        gt  = new GetThis(getApplicationContext());
        conf = new _Config();
        setTheme(gt.getTheme());

        // Get the intent
        Intent intent = getIntent();

        id = intent.getIntExtra("id",0);
        from = intent.getStringExtra("from");


        // The slide-in transition is used for normal launches only; a launch with the "fromwidget"
        // extra keeps the default animation.
        if(!intent.getBooleanExtra("fromwidget",false)) {
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }

        // Inflating the layout fails when the device cannot create a WebView. The activity then
        // shows a toast and finishes, returning before the bind, so radioBinder stays null and
        // closeWeb skips the unbind.
        try{
            setContentView(R.layout.activity_youtube_player);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch(Exception e){
            new Logger().log(TAG,e.getMessage());
            new Toast(this).showToast("No WebView Installed!");
            finish();
            return;
        }
        // A placeholder until onServiceConnected assigns the bound instance. The updateYoutube
        // call later in onCreate reaches this placeholder, because the connection callback cannot
        // run before onCreate returns.
        radioService = new MainRadioService();
        // create radioBinder object
        //Create explicit intent checking MainRadioService
        try{
            radioBinder = new Intent(this, MainRadioService.class);
            //Bind the service with the intent
            bindService(radioBinder, radioConnection, BIND_AUTO_CREATE);

        } catch (Exception e){
            e.printStackTrace();

        }

        // The database is opened only around the lookup, plus the favorite removal on the
        // missing-station path and the UI setup on the other. The close at the end of onCreate
        // covers both branches.
        DatabaseManager db = new DatabaseManager(getApplicationContext());
        db.open();
        cv = db.getRadioStation(id);
        // An id with no row means the station no longer exists. It is removed from favorites too,
        // and deleteinfavorites records that a favorite was dropped. The player UI is not set up
        // in this case, bun stays null, and the activity finishes.
        if(cv.size() == 0) {

            if(db.removeInFavorites(id)){
                gt.saveThisBoolean("deleteinfavorites",true,"onCreate");
            }
            finish();
            Log.d(TAG, "No station found in database");
        }else{
            // The key values are copied from the row so the service gets a self-contained bundle
            // when the connection completes.
            bun = new Bundle();
            bun.putInt("id",cv.getAsInteger("_id"));
            bun.putString("station_name",cv.getAsString("station_name"));
            bun.putString("type","youtube");
            bun.putString("weblink",cv.getAsString("weblink"));
            // Replaces the main thread's StrictMode policy with one that permits every operation.
            // It applies to the whole thread from this point on, not just to this activity.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            Toolbar toolbar = findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);
            AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
            appBarLayout.setBackgroundResource(gt.getGradientTheme());

            toolbarTitle = findViewById(R.id.toolbarTitle);
            toolbarSlogan = findViewById(R.id.toolbarSlogan);


            toolbarTitle.setSelected(true);
            toolbarSlogan.setSelected(true);

            // The cleaned name is shown in the toolbar and also stored under "stationname" for
            // other screens to read.
            String toolbarText = new TitleCleaner().cleanNow(cv.get("station_name").toString());
            toolbarTitle.setText(toolbarText);

            gt.saveThisString("stationname",toolbarText);

            // A station with an empty slogan hides the second toolbar line completely (GONE)
            // instead of leaving a blank row.
            if(!"".equals(cv.get("station_slogan").toString())){
                toolbarSlogan.setVisibility(View.VISIBLE);
                String toolbarSloganText = cv.get("station_slogan").toString();
                toolbarSlogan.setText(toolbarSloganText);
            }else{
                toolbarSlogan.setVisibility(View.GONE);
            }

            mediaRefresh = findViewById(R.id.mediaRefresh);
            mainPlayerHolder = findViewById(R.id.mainPlayerHolder);
            displayTimerHolder = findViewById(R.id.displayTimerHolder);

            btnFavorites = findViewById(R.id.btnFavorites);
            btnShare     = findViewById(R.id.btnShare);
            btnTimer = findViewById(R.id.btnTimer);
            btnMore      = findViewById(R.id.btnMore);
            volumeIconIndicator = findViewById(R.id.volumeIconIndicator);
            volumeSeekbar        = findViewById(R.id.volumeSeekbar);
            displayVolumeStatusIndicator = findViewById(R.id.displayVolumeStatusIndicator);

            webContent = findViewById(R.id.webContent);
            displayTimer = findViewById(R.id.displayTimer);

            adsLayout =  findViewById(R.id.adsLayout);

            hideArrow = findViewById(R.id.hideArrow);
            // Each of these six views routes its click to onClick below, which switches on the
            // view id.
            hideArrow.setOnClickListener(this);
            btnFavorites.setOnClickListener(this);
            btnShare.setOnClickListener(this);
            mediaRefresh.setOnClickListener(this);
            btnTimer.setOnClickListener(this);
            btnMore.setOnClickListener(this);


            // Must run after volumeSeekbar and the two indicator views are found, because it sets
            // the bar range and immediately redraws the indicators.
            initializeVolumeControl();
            //All about favorites
            updateFavorites(id);

            // Needs webContent and the station row, both set above, and shows a dialog when there
            // is no connection or Wi-Fi only blocks playback.
            updateYoutube();

            mainPlayerHolder.setBackgroundResource(gt.getGradientPlayer());

            // A banner is shown only in the free app type and only when "removeads" is false. The
            // dark or light theme decides which show flag and unit string are read, and both show
            // flags default to true. In every other case the ad area is hidden.
            if ( new GetAppType(this).isFree()) {
                if (!gt.getThisBoolean("removeads", false)) {
                    // initialize ads loader
                    adsLoader = new AdsLoader(YoutubePlayerActivity.this);
                    if (gt.isDark()) {
                        if (gt.getThisBoolean("smallbanner_show_dark", true)) {
                            adsLoader.InitializeBanner(adsLayout, gt.getThisString("smallbanner_dark", conf.smallbanner_dark), 5);
                            new Logger().log(TAG, "Ads Loaded Dark - Small Portrait");
                        } else {
                            new Logger().log(TAG, "Ads disabled Dark Small Portrait");
                        }
                    } else {
                        if (gt.getThisBoolean("smallbanner_show_light", true)) {
                            adsLoader.InitializeBanner(adsLayout, gt.getThisString("smallbanner_light", conf.smallbanner_light), 5);
                            new Logger().log(TAG, "Ads Loaded Light - Small Portrait");
                        } else {
                            new Logger().log(TAG, "Ads disabled Light Small Portrait");
                        }
                    }

                }else{
                    adsLayout.setVisibility(View.GONE);
                }
            }else{
                adsLayout.setVisibility(View.GONE);
            }
        }
        // Runs for both the missing-station branch and the normal one, so the database opened
        // above is always closed before onCreate ends normally.
        db.close();
    }

    /**
     * The analytics instance is fetched here rather than in onCreate, and onStop releases the
     * orientation lock taken here.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        //Lock Orientation
        new Orientation().lockOrientation(YoutubePlayerActivity.this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        new Orientation().unlockOrientation(YoutubePlayerActivity.this);


    }
    /**
     * Teardown order: the WebView is destroyed and the service unbound, then the local poll is
     * cancelled, then the service's player is stopped and its bundle cleared. The last step still
     * uses the reference kept from the connection, which unbinding does not null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        closeWeb();
        //clear shutdown timer
        clearShutDownTimer();

        //stop the radio if it's playing
        if (radioService != null) {

            if(radioService.isPlaying()){
                radioService.exoStop();
            }
            radioService.updateBundle(null);
        }

        // Ads are destroyed under the same free-build and removeads conditions used to create
        // them.
        if (new GetAppType(this).isFree()) {
            if (!gt.getThisBoolean("removeads", false)) {
                if (adsLoader!= null) {
                    adsLoader.DestroyAds();
                }
            }
        }
    }
    /**
     * Ads are resumed under the same conditions used in onCreate, and only when the loader exists.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (new GetAppType(this).isFree()) {
            if (!gt.getThisBoolean("removeads", false)) {
                if (adsLoader!= null) {
                    adsLoader.ResumeAds();
                }
            }
        }

        // The "recreate" flag is reset to "no" before recreate() so the new instance's onResume
        // does not recreate again. "recreatefromplayer" is set to "yes" for whichever code reads
        // it.
        if("yes".equals(gt.getThisString("recreate","no"))){
            gt.saveThisString("recreate","no");
            gt.saveThisString("recreatefromplayer","yes");
            recreate();
        }
    }

    /**
     * Only the request code WRITE_PERMISSION_GRANTED is handled, and both outcomes are only
     * logged. Other codes fall through the switch without effect.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case WRITE_PERMISSION_GRANTED: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    new Logger().log(TAG,"Permission Granted!");

                } else {

                    new Logger().log(TAG,"Permission Not Granted!");
                }
                return;
            }
        }
    }

    /**
     * clearCache(true) also removes the WebView's disk cache files. After destroy the WebView must
     * not be used again, which is why this runs only from onDestroy.
     */
    private void closeWeb() {
        if (webContent != null) {
            webContent.clearCache(true);
            webContent.destroy(); // this will no longer be available to touch.
        }
        // radioBinder is set just before bindService in onCreate, so the unbind is skipped when
        // onCreate ended before binding.
        if(radioBinder !=null){
            unbindService(radioConnection);
        }
    }

    /**
     * Cancelling the Timer stops its background thread, and cancelling the task stops later runs.
     * Setting both to null makes a second call a no-op, so callers can clear before every restart.
     */
    public void clearShutDownTimer(){
        if(timers != null){
            timers.cancel();
            timers = null;
        }

        if(doAsynchronousTask !=null){
            doAsynchronousTask.cancel();
            doAsynchronousTask = null;
        }

        Log.i("TIMER", "cleared");
    }

    /**
     * Builds the embed address from the station's "youtube" value and the autoplay flag. With a
     * value of abc123 and autoplay 1 the result ends in /embed/abc123?autoplay=1, and 0 gives a
     * page that waits for a tap.
     */
    public  String getYoutubeUrl(int autoplay){
        String result = "https://www.youtube.com/embed/"+ cv.getAsString("youtube") +"?autoplay="+autoplay;
        Log.d(TAG,"URL:"+result);
        return result;
    }

    /**
     * Three outcomes. With no connection it shows an offline page and a dialog. When connected but
     * the Wi-Fi-only check fails it shows a settings dialog and loads nothing. Otherwise it
     * configures the WebView and loads the embed page. Each outcome also sets the service's
     * notification text. The refresh button calls this again, which reapplies the settings and
     * reloads the page.
     */
    public void updateYoutube(){
        if ( new Connection().checkNow(YoutubePlayerActivity.this)) {
            // We are connected to the Internet
            //check whether the wifi-only setting allows playback
            if (new  WifiOnlyConnection().checkNow(YoutubePlayerActivity.this)) {

                // JavaScript and DOM storage are switched on because the embedded player page runs
                // as a script.
                WebSettings webSettings = webContent.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // Set required JS/mediaplayback
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                    // The "autoplay" preference, default true, drives both this gesture setting
                    // and the autoplay parameter in the URL below, so the two always agree.
                    // setMediaPlaybackRequiresUserGesture exists only from API 17, hence the
                    // version check.
                    if(gt.getThisBoolean("autoplay",true)){
                        webSettings.setMediaPlaybackRequiresUserGesture(false);

                    } else {

                        webSettings.setMediaPlaybackRequiresUserGesture(true);

                    }
                }

                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setDomStorageEnabled(true);

                // A fixed user agent string replaces the WebView's default for every request this
                // view makes.
                String userAgent = "Mozilla/5.0 (Linux; U; Android 3.0; en-us; Xoom Build/HRI39) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13";
                webSettings.setUserAgentString(userAgent);

                // On a load error the view shows the bundled offline page and passes the autoplay
                // embed address as its url query parameter, so that page can link back to the
                // video.
                webContent.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                        webContent.loadUrl("file:///android_asset/offline.html?url="+getYoutubeUrl(1));

                    }
                });
                webContent.setBackgroundColor(Color.parseColor("#000000"));
                webContent.setKeepScreenOn(true);

                if(gt.getThisBoolean("autoplay",true)){
                    webContent.loadUrl(getYoutubeUrl(1));
                }else{
                    webContent.loadUrl(getYoutubeUrl(0));
                }


                // Uses the placeholder or the bound service, whichever radioService holds at the
                // time of the call; a null reference here would throw.
                radioService.updateNotificationStatus(null,getResources().getString(R.string.notification_youtube_player));

            }else{
                // The dialog is not cancelable, so it closes only through one of its two buttons.
                // OK just dismisses it, and the centre button opens Settings, where the Wi-Fi-only
                // option can be changed.
                final AppCompatDialog dialog = new AppCompatDialog(YoutubePlayerActivity.this);
                dialog.setContentView(R.layout.dialog_box);


                TextView messageDialog = dialog.findViewById(R.id.messageDialog);
                TextView titleDialog = dialog.findViewById(R.id.titleDialog);

                titleDialog.setText(getResources().getString(R.string.setting_dialog_wifi_only_title));
                messageDialog.setText(getResources().getString(R.string.setting_dialog_wifi_only_message));

                Button btnleft = dialog.findViewById(R.id.btn_left);
                Button btncenter = dialog.findViewById(R.id.btn_center);

                new ButtonDesigner(this).applyButtonGradients(btnleft);

                btnleft.setText(getResources().getString(R.string.dialog_button_ok));

                btncenter.setText(getResources().getString(R.string.setting_dialog_option));

                try {
                    dialog.setCancelable(false);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }


                new ButtonDesigner(this).applyButtonGradients(btncenter);

                btnleft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();
                    }
                });

                btncenter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intentSetting = new Intent();
                        intentSetting.setClass(YoutubePlayerActivity.this,Settings.class);
                        startActivity(intentSetting);
                        dialog.dismiss();
                    }
                });


                dialog.show();

                radioService.updateNotificationStatus(null, getResources().getString(R.string.setting_dialog_wifi_only_message));
            }
        }else{

            // In the offline branch the offline page is loaded directly with the autoplay address,
            // and a dialog explains the connection problem.
            radioService.updateNotificationStatus(null, getResources().getString(R.string.notification_message_no_internet_connection));
            webContent.loadUrl("file:///android_asset/offline.html?url="+getYoutubeUrl(1));

            ShowDialog(getResources().getString(R.string.dialog_title_connection_problem),  getResources().getString(R.string.dialog_firsttime_content));
        }

    }

    /**
     * A cancelable message dialog that uses only the right button as OK. The other two buttons are
     * styled but hidden.
     */
    public void ShowDialog(String title , String message){

        final AppCompatDialog dialog = new AppCompatDialog(this);
        dialog.setContentView(R.layout.dialog_box);

        TextView messageDialog = dialog.findViewById(R.id.messageDialog);
        TextView titleDialog = dialog.findViewById(R.id.titleDialog);

        titleDialog.setText(title);
        messageDialog.setText(message);

        final Button btnleft = dialog.findViewById(R.id.btn_left);
        final Button btncenter = dialog.findViewById(R.id.btn_center);
        final Button btnright = dialog.findViewById(R.id.btn_right);

        new ButtonDesigner(this).applyButtonGradients(btnleft);
        new ButtonDesigner(this).applyButtonGradients(btncenter);
        new ButtonDesigner(this).applyButtonGradients(btnright);

        btnleft.setVisibility(View.GONE);
        btncenter.setVisibility(View.GONE);
        btnright.setVisibility(View.VISIBLE);

        btnright.setText(getResources().getString(R.string.dialog_button_ok));

        try {
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
        }

        btnright.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();
            }
        });
    }
    /**
     * Returning true makes the inflated menu appear in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.radio_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.player_menu_popup:
                View menuItemView = item.getActionView();
                showMoreMenu(menuItemView);
                break;
            case R.id.player_menu_settings:
                Intent intentSetting = new Intent();
                intentSetting.setClass(YoutubePlayerActivity.this, Settings.class);
                intentSetting.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intentSetting);
                break;
            case R.id.player_menu_share:
                new Share(YoutubePlayerActivity.this,YoutubePlayerActivity.this).shareStationNew(new TitleCleaner().cleanNow(cv.getAsString("station_name")));
                break;
            case R.id.player_menu_share_screenshot:
                new Share(YoutubePlayerActivity.this,this).shareStationScreenshots(new TitleCleaner().cleanNow(cv.getAsString("station_name")));
                break;
            case android.R.id.home:
                gotoHome();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Key codes 24 and 25 move the volume bar one step up or down and consume the key. SeekBar
     * clamps progress to 0..max, so presses past either end have no effect. The bar's listener
     * applies the new level to the music stream. Back opens the exit confirmation instead of
     * closing, and the menu key is consumed without action.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int vol = volumeSeekbar.getProgress();

        if(keyCode == 24){
            volumeSeekbar.setProgress(vol +1);
            return true;
        }
        if(keyCode == 25){
            volumeSeekbar.setProgress(vol - 1);

            return true;

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            gotoHome();
            Log.d(TAG, "Back Key");
            return true;

        }else if (keyCode == KeyEvent.KEYCODE_MENU) {

            return true;

        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Asks before leaving the player. The left button brings the existing MainActivity to the
     * front with REORDER_TO_FRONT, finishes this activity (whose onDestroy stops playback) and
     * slides it down. The right button only closes the dialog, and the centre button is hidden.
     */
    public void gotoHome(){

        final AppCompatDialog dialog = new AppCompatDialog(YoutubePlayerActivity.this);
        dialog.setContentView(R.layout.dialog_box);

        TextView messageDialog = dialog.findViewById(R.id.messageDialog);
        TextView titleDialog = dialog.findViewById(R.id.titleDialog);

        titleDialog.setText(getResources().getString(R.string.dialog_box_confirm));
        messageDialog.setText(getResources().getString(R.string.shutdown_video_player));
        Button btnleft = dialog.findViewById(R.id.btn_left);
        Button btncenter = dialog.findViewById(R.id.btn_center);
        Button btnright = dialog.findViewById(R.id.btn_right);

        new ButtonDesigner(this).applyButtonGradients(btnleft);
        new ButtonDesigner(this).applyButtonGradients(btncenter);
        new ButtonDesigner(this).applyButtonGradients(btnright);

        btnleft.setVisibility(View.VISIBLE);
        btncenter.setVisibility(View.GONE);
        btnright.setVisibility(View.VISIBLE);

        btnleft.setText(getResources().getString(R.string.dialog_button_change));
        btncenter.setText(getResources().getString(R.string.dialog_button_hide));
        btnright.setText(getResources().getString(R.string.dialog_button_cancel));

        //left button
        btnleft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();

                Intent intentBack = new Intent();
                intentBack.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intentBack.setClass(YoutubePlayerActivity.this, MainActivity.class);
                startActivity(intentBack);
                finish();
                overridePendingTransition(0, R.anim.slide_swipedown);


            }
        });

        //right button
        btnright.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        dialog.show();



    }

    /**
     * Dispatches by view id for the six views registered in onCreate; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFavorites:
                toggleFavorites(id);
                break;
            case R.id.btnMore:
                showMoreMenu(v);
                break;
            case R.id.btnShare:
                new Share(this,this).shareStationNew(new TitleCleaner().cleanNow(cv.getAsString("station_name")));
                break;
            case R.id.btnTimer:
                showTimerMenu(v);
                break;

            case R.id.mediaRefresh:
                updateYoutube();
                break;
            case R.id.hideArrow:
                gotoHome();
                break;

            default:
                break;
        }
    }

    /**
     * The cancel entry, id 0, appears only while the "timer" preference is "on". Ids 1 to 7 start
     * a new timer whose length in seconds matches the label, from 1800 (30 times 60) up to 21600
     * (6 times 3600).
     */
    public void showTimerMenu(View v){
        final ActionMenu popupMenu = new ActionMenu(this);
        popupMenu.setHeaderTitle("SLEEP TIMER");

        if("on".equals(gt.getThisString("timer",""))){
            popupMenu.add(0, "CANCEL TIMER").setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_timer_cancel));
        }

        popupMenu.add(1,"30 MINUTES") .setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_timer));
        popupMenu.add(2,"1 HOUR") .setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_timer));
        popupMenu.add(3,"2 HOURS") .setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_timer));
        popupMenu.add(4,"3 HOURS") .setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_timer));
        popupMenu.add(5,"4 HOURS") .setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_timer));
        popupMenu.add(6,"5 HOURS") .setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_timer));
        popupMenu.add(7,"6 HOURS") .setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_timer));

        popupMenu.setOnItemSelectedListener(new ActionMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionMenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        // Cancelling sets the preference off, stops the local poll and the service
                        // countdown, and hides the countdown area.
                        gt.saveThisString("timer","off");
                        clearShutDownTimer();

                        if(radioService != null  ){
                            radioService.stopShutdownTimer();
                        }

                        new Toast(YoutubePlayerActivity.this).showToast("SLEEP TIMER CANCELLED");

                        new AnimateObject().startAnimateLayoutHide(displayTimerHolder);
                        break;
                    case 1:
                        // Each duration first clears the running poll, then starts the service
                        // countdown, and only then restarts the display, so the first poll already
                        // reads the new time.
                        clearShutDownTimer();

                        if(radioService != null  ){
                            radioService.startShutdownTimer(1800);
                        }
                        updateShutDownTimerDisplay("Button");

                        new Toast(YoutubePlayerActivity.this).showToast("30 MINUTES SLEEP TIMER ACTIVE");

                        new AnimateObject().startAnimateLayoutShow(displayTimerHolder);

                        break;
                    case 2:
                        clearShutDownTimer();

                        if(radioService != null  ){
                            radioService.startShutdownTimer(3600);
                        }
                        updateShutDownTimerDisplay("Button");

                        new Toast(YoutubePlayerActivity.this).showToast("1 HOUR SLEEP TIMER ACTIVE");

                        new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
                        break;
                    case 3:
                        clearShutDownTimer();

                        if(radioService != null  ){
                            radioService.startShutdownTimer(7200);
                        }
                        updateShutDownTimerDisplay("Button");

                        new Toast(YoutubePlayerActivity.this).showToast("2 HOUR SLEEP TIMER ACTIVE");

                        new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
                        break;
                    case 4:
                        clearShutDownTimer();

                        if(radioService != null  ){
                            radioService.startShutdownTimer(10800);
                        }
                        updateShutDownTimerDisplay("Button");

                        new Toast(YoutubePlayerActivity.this).showToast("3 HOUR SLEEP TIMER ACTIVE");

                        new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
                        break;
                    case 5:
                        clearShutDownTimer();
                        if(radioService != null  ){
                            radioService.startShutdownTimer(14400);
                        }
                        updateShutDownTimerDisplay("Button");

                        new Toast(YoutubePlayerActivity.this).showToast("4 HOUR SLEEP TIMER ACTIVE");

                        new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
                        break;
                    case 6:
                        clearShutDownTimer();

                        if(radioService != null  ){
                            radioService.startShutdownTimer(18000);
                        }

                        updateShutDownTimerDisplay("Button");

                        new Toast(YoutubePlayerActivity.this).showToast("5 HOUR SLEEP TIMER ACTIVE");

                        new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
                        break;
                    case 7:
                        clearShutDownTimer();

                        if(radioService != null  ){
                            radioService.startShutdownTimer(21600);
                        }

                        updateShutDownTimerDisplay("Button");

                        new Toast(YoutubePlayerActivity.this).showToast("6 HOUR SLEEP TIMER ACTIVE");

                        new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
                        break;
                }

            }
        });
        popupMenu.show(v);
    }


    /**
     * Marks the timer on, shows the service's time text at once, then replaces any running poll
     * with a new one. The Handler is created on the calling thread, the main thread here, so the
     * Timer thread's ticks are posted back to it and may safely touch views. location is used only
     * as the log tag.
     */
    public void updateShutDownTimerDisplay(final String location){
        gt.saveThisString("timer","on");

        if(radioService !=null){
            displayTimer.setText(radioService.getShutdownTimer());
        }

        clearShutDownTimer();

        final Handler handler = new Handler();

        timers = new Timer();

        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if(radioService !=null){
                            displayTimer.setText(radioService.getShutdownTimer());
                            // When the service's stime falls below 1 the poll stops itself, the
                            // preference is set off and the page is reloaded with autoplay 0,
                            // which stops the video without closing the player.
                            if(radioService.stime < 1){
                                clearShutDownTimer();
                                gt.saveThisString("timer","off");
                                new Toast(YoutubePlayerActivity.this).showToast("TIMERS UP - RADIO STOP");
                                new AnimateObject().startAnimateLayoutHide(displayTimerHolder);
                                webContent.loadUrl(getYoutubeUrl(0));
                            }
                        }
                        Log.i(location, "timer");
                    }
                });
            }
        };
        // First run immediately, then one run every 1000 ms until clearShutDownTimer cancels it.
        timers.schedule(doAsynchronousTask, 0, 1000);
    }

    /**
     * Reads the station row again, so the menu reflects the database at the time it opens. The
     * about, report and website entries are always added. Contact, social and app entries appear
     * only when at least one matching field is non-empty, and the listener switches on these fixed
     * ids 0 to 5.
     */
    public void showMoreMenu(View v) {
        final DatabaseManager db =  new DatabaseManager(getApplicationContext());
        db.open();
        ContentValues contentValues = db.getRadioStation(id);
        db.close();

        //For Station Social
        String[] socials = {"social_facebook", "social_twitter", "social_instagram", "social_youtube"};
        boolean isSocial = false;
        // isSocial becomes true when any of the four social fields has text. The contact loop
        // below does the same for the four contact fields.
        for (int i = 0; i < 4; i++) {
            if (!contentValues.getAsString(socials[i]).isEmpty()) {
                isSocial = true;
            }
        }
        //For Station Contact
        String[] contacts = {"station_email", "station_telephone", "station_mobile", "station_fax"};
        boolean isContact = false;
        for (int i = 0; i < 4; i++) {
            if (!contentValues.getAsString(contacts[i]).isEmpty()) {
                isContact = true;
            }
        }


        final ActionMenu popupMenu = new ActionMenu(this);
        popupMenu.setHeaderTitle(getString(R.string.menu_station_title));
        popupMenu.add(0, getString(R.string.menu_station_about)).setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.ic_menu_popup_about));
        if (isContact) { popupMenu.add(1, getString(R.string.menu_station_contact)).setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_contactstation)); }
        popupMenu.add(2, getString(R.string.menu_station_report)).setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_reportproblem));
        if (isSocial) { popupMenu.add(3, getString(R.string.menu_station_social)).setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_socialicon)); }
        if(!"".equals(contentValues.getAsString("app_android"))){popupMenu.add(4, getString(R.string.menu_station_app)).setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_android)); }
        popupMenu.add(5, getString(R.string.menu_station_website)).setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_website));

        //station info event
        popupMenu.setOnItemSelectedListener(new ActionMenu.OnItemSelectedListener() {

            @Override
            public void onItemSelected(ActionMenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        Intent intent = new Intent();
                        intent.putExtra("station_id", id);
                        intent.putExtra("station_name", contentValues.getAsString("station_name"));
                        intent.putExtra("station_description", contentValues.getAsString("station_description"));
                        intent.putExtra("station_address", contentValues.getAsString("station_address"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.setClass(getApplicationContext(), StationAbout.class);
                        startActivity(intent);
                        break;
                    case 1:
                        // Each contact field is split on the first separator found, testing them
                        // in the order shown, and only that one is used. Without a separator the
                        // whole value becomes a single entry. Emails get ids from 10, telephones
                        // from 20, mobiles from 30 and faxes from 40. For example, two emails
                        // separated by a comma become ids 10 and 11.
                        final String[] separators = {",", ";", "/", "|"};
                        ActionMenu menuContakt = new ActionMenu(YoutubePlayerActivity.this);
                        menuContakt.setHeaderTitle(getString(R.string.menu_contacts_title));
                        //email
                        if (!"".equals(contentValues.getAsString("station_email"))) {
                            String[] emails = new String[0];
                            if (contentValues.getAsString("station_email").contains(separators[0])) {
                                emails = contentValues.getAsString("station_email").split(separators[0]);
                            } else if (contentValues.getAsString("station_email").contains(separators[1])) {
                                emails = contentValues.getAsString("station_email").split(separators[1]);
                            } else if (contentValues.getAsString("station_email").contains(separators[2])) {
                                emails = contentValues.getAsString("station_email").split(separators[2]);
                            } else if (contentValues.getAsString("station_email").contains(separators[3])) {
                                emails = contentValues.getAsString("station_email").split(separators[3]);
                            } else {
                                menuContakt.add(10, contentValues.getAsString("station_email")).setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_contact_email));
                            }
                            if (emails.length != 0) {
                                for (int i = 0; i < emails.length; i++) {
                                    menuContakt.add(10 + i, emails[i]).setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_contact_email));
                                }
                            }
                        }
                        //telephone
                        String telephony = contentValues.getAsString("station_telephone");
                        // Dashes and spaces are removed from telephone numbers before the empty
                        // check and the split, so a value made only of those characters adds no
                        // entry. Mobile and fax numbers below are cleaned the same way.
                        telephony = telephony.replace("-", "");
                        telephony = telephony.replace(" ", "");
                        if (!"".equals(telephony)) {
                            String[] telephones = new String[0];
                            if (telephony.contains(separators[0])) {
                                telephones = telephony.split(separators[0]);
                            } else if (telephony.contains(separators[1])) {
                                telephones = telephony.split(separators[1]);
                            } else if (telephony.contains(separators[2])) {
                                telephones = telephony.split(separators[2]);
                            } else if (telephony.contains(separators[3])) {
                                telephones = telephony.split(separators[3]);
                            } else {
                                menuContakt.add(20, telephony).setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_contact_telephone));
                            }
                            if (telephones.length != 0) {
                                for (int i = 0; i < telephones.length; i++) {
                                    menuContakt.add(20 + i, telephones[i]).setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_contact_telephone));
                                }
                            }
                        }
                        //mobile
                        String mobile = contentValues.getAsString("station_mobile");
                        mobile = mobile.replace("-", "");
                        mobile = mobile.replace(" ", "");
                        if (!"".equals(mobile)) {
                            String[] mobiles = new String[0];
                            if (mobile.contains(separators[0])) {
                                mobiles = mobile.split(separators[0]);
                            } else if (mobile.contains(separators[1])) {
                                mobiles = mobile.split(separators[1]);
                            } else if (mobile.contains(separators[2])) {
                                mobiles = mobile.split(separators[2]);
                            } else if (mobile.contains(separators[3])) {
                                mobiles = mobile.split(separators[3]);
                            } else {
                                menuContakt.add(30, mobile).setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_contact_mobile));
                            }
                            if (mobiles.length != 0) {
                                for (int i = 0; i < mobiles.length; i++) {
                                    menuContakt.add(30 + i, mobiles[i]).setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_contact_mobile));
                                }
                            }
                        }
                        //fax
                        String fax = contentValues.getAsString("station_fax");
                        fax = fax.replace("-", "");
                        fax = fax.replace(" ", "");
                        if (!"".equals(fax)) {
                            String[] faxes = new String[0];
                            if (fax.contains(separators[0])) {
                                faxes = fax.split(separators[0]);
                            } else if (fax.contains(separators[1])) {
                                faxes = fax.split(separators[1]);
                            } else if (fax.contains(separators[2])) {
                                faxes = fax.split(separators[2]);
                            } else if (fax.contains(separators[3])) {
                                faxes = fax.split(separators[3]);
                            } else {
                                menuContakt.add(40, fax).setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_contact_fax));
                            }
                            if (faxes.length != 0) {
                                for (int i = 0; i < faxes.length; i++) {
                                    menuContakt.add(40 + i, faxes[i]).setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_contact_fax));
                                }
                            }
                        }
                        //contact event
                        menuContakt.setOnItemSelectedListener(new ActionMenu.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(ActionMenuItem itemC) {
                                // The id range decides the action: 10 to 12 open email with the
                                // entry text as the address, 20 to 24 and 40 to 43 place a call,
                                // and 30 to 35 use the mobile action. Each acts on the entry
                                // title, not on the stored field.
                                switch (itemC.getItemId()) {
                                    case 10:
                                        //email
                                        new ComHelper(YoutubePlayerActivity.this).openEmail(id, contentValues.getAsString("station_name"), itemC.getTitle());
                                        break;
                                    case 11:
                                        //email
                                        new ComHelper(YoutubePlayerActivity.this).openEmail(id, contentValues.getAsString("station_name"), itemC.getTitle());
                                        break;
                                    case 12:
                                        //email
                                        new ComHelper(YoutubePlayerActivity.this).openEmail(id, contentValues.getAsString("station_name"), itemC.getTitle());
                                        break;

                                    case 20:
                                        new ComHelper(YoutubePlayerActivity.this).callTelephone(itemC.getTitle());
                                        break;
                                    case 21:
                                        new ComHelper(YoutubePlayerActivity.this).callTelephone(itemC.getTitle());
                                        break;
                                    case 22:
                                        new ComHelper(YoutubePlayerActivity.this).callTelephone(itemC.getTitle());
                                        break;
                                    case 23:
                                        new ComHelper(YoutubePlayerActivity.this).callTelephone(itemC.getTitle());
                                        break;
                                    case 24:
                                        new ComHelper(YoutubePlayerActivity.this).callTelephone(itemC.getTitle());
                                        break;

                                    case 30:
                                        new ComHelper(YoutubePlayerActivity.this).callTextMobile(itemC.getTitle());
                                        break;
                                    case 31:
                                        new ComHelper(YoutubePlayerActivity.this).callTextMobile(itemC.getTitle());
                                        break;
                                    case 32:
                                        new ComHelper(YoutubePlayerActivity.this).callTextMobile(itemC.getTitle());
                                        break;
                                    case 33:
                                        new ComHelper(YoutubePlayerActivity.this).callTextMobile(itemC.getTitle());
                                        break;
                                    case 34:
                                        new ComHelper(YoutubePlayerActivity.this).callTextMobile(itemC.getTitle());
                                        break;
                                    case 35:
                                        new ComHelper(YoutubePlayerActivity.this).callTextMobile(itemC.getTitle());
                                        break;

                                    case 40:
                                        new ComHelper(YoutubePlayerActivity.this).callTelephone(itemC.getTitle());
                                        break;
                                    case 41:
                                        new ComHelper(YoutubePlayerActivity.this).callTelephone(itemC.getTitle());
                                        break;
                                    case 42:
                                        new ComHelper(YoutubePlayerActivity.this).callTelephone(itemC.getTitle());
                                        break;
                                    case 43:
                                        new ComHelper(YoutubePlayerActivity.this).callTelephone(itemC.getTitle());
                                        break;
                                }
                            }
                        });
                        menuContakt.show();

                        break;
                    case 2:
                        // All four report types go through reportStation with the station id, name
                        // and chosen title. Only the confirmation text passed for a suggestion is
                        // different.
                        final ActionMenu menuReport = new ActionMenu(YoutubePlayerActivity.this);
                        menuReport.setHeaderTitle(getString(R.string.menu_report_title));
                        menuReport.add(0, getString(R.string.menu_report_notworking)).setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_report_notworking));
                        menuReport.add(1, getString(R.string.menu_report_makesuggestion)).setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_report_makesuggestion));
                        menuReport.add(2, getString(R.string.menu_report_incorrectdetails)).setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_report_incorrectdetails));
                        menuReport.add(3, getString(R.string.menu_report_other_problem)).setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_report_otherproblem));
                        menuReport.setOnItemSelectedListener(new ActionMenu.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(ActionMenuItem itemR) {
                                switch (itemR.getItemId()) {
                                    case 0:
                                        new ComHelper(YoutubePlayerActivity.this).reportStation(id, contentValues.getAsString("station_name"), itemR.getTitle(), "You're Message Has Been Sent");
                                        break;
                                    case 1:
                                        new ComHelper(YoutubePlayerActivity.this).reportStation(id, contentValues.getAsString("station_name"), itemR.getTitle(), "You're Suggestion Has Been Sent");
                                        break;
                                    case 2:
                                        new ComHelper(YoutubePlayerActivity.this).reportStation(id, contentValues.getAsString("station_name"), itemR.getTitle(), "You're Message Has Been Sent");
                                        break;
                                    case 3:
                                        new ComHelper(YoutubePlayerActivity.this).reportStation(id, contentValues.getAsString("station_name"), itemR.getTitle(), "You're Message Has Been Sent");
                                        break;
                                }
                            }
                        });
                        menuReport.show();
                        break;
                    case 3:
                        // Only networks with a stored link are listed, and each entry opens the
                        // link text exactly as stored.
                        ActionMenu menuSocial = new ActionMenu(YoutubePlayerActivity.this);
                        menuSocial.setHeaderTitle(getString(R.string.menu_social_title));
                        if (!"".equals(contentValues.getAsString("social_facebook"))) { menuSocial.add(0, "FACEBOOK").setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_social_facebook)); }
                        if (!"".equals(contentValues.getAsString("social_twitter"))) { menuSocial.add(1, "TWITTER").setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_social_twitter)); }
                        if (!"".equals(contentValues.getAsString("social_instagram"))) { menuSocial.add(2, "INSTAGRAM").setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_social_instagram)); }
                        if (!"".equals(contentValues.getAsString("social_youtube"))) { menuSocial.add(3, "YOUTUBE").setIcon(ContextCompat.getDrawable(getBaseContext(),R.drawable.menu_popup_social_youtube)); }
                        menuSocial.setOnItemSelectedListener(new ActionMenu.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(ActionMenuItem itemS) {
                                switch (itemS.getItemId()) {
                                    case 0:
                                        new ComHelper(YoutubePlayerActivity.this).openLink(contentValues.getAsString("social_facebook"));
                                        break;
                                    case 1:
                                        new ComHelper(YoutubePlayerActivity.this).openLink(contentValues.getAsString("social_twitter"));
                                        break;
                                    case 2:
                                        new ComHelper(YoutubePlayerActivity.this).openLink(contentValues.getAsString("social_instagram"));
                                        break;
                                    case 3:
                                        new ComHelper(YoutubePlayerActivity.this).openLink(contentValues.getAsString("social_youtube"));
                                        break;
                                }
                            }
                        });
                        menuSocial.show();
                        break;
                    case 4:
                        // The entry exists only when app_android is non-empty, so the data URI is
                        // always set here. A failure to start the view intent, such as no matching
                        // app, is caught and printed.
                        try{
                            Intent intentAndroid = new Intent();
                            intentAndroid.setAction(Intent.ACTION_VIEW);
                            intentAndroid.addCategory(Intent.CATEGORY_BROWSABLE);
                            if (!"".equals(contentValues.getAsString("app_android"))) {
                                intentAndroid.setData(Uri.parse(contentValues.getAsString("app_android")));
                            }
                            startActivity(intentAndroid);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        try {
                            Intent intentWebsite = new Intent();
                            intentWebsite.setAction(Intent.ACTION_VIEW);
                            intentWebsite.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Without a stored website the fallback page address is built from the
                            // station id.
                            if (!"".equals(contentValues.getAsString("station_website"))) {
                                intentWebsite.setData(Uri.parse(contentValues.getAsString("station_website")));
                            }else{
                                intentWebsite.setData(Uri.parse("https://www.stationlist.example/?p="+id));
                            }
                            startActivity(intentWebsite);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        popupMenu.show(v);
    }

    /**
     * Sets the heart icon from the favorite state stored in the database, so it must run after
     * btnFavorites is found.
     */
    public void updateFavorites(int id) {
        DatabaseManager db = new DatabaseManager(getApplicationContext());
        db.open();
        if (db.isFavorite(id)) {
            btnFavorites.setImageDrawable(ContextCompat.getDrawable(getBaseContext(),R.drawable.btn_like_on_button));
        } else {
            btnFavorites.setImageDrawable(ContextCompat.getDrawable(getBaseContext(),R.drawable.btn_like_off_button));
        }
        db.close();
    }

    /**
     * toggleRadioInFavorites returns true when the station is a favorite after the toggle; that
     * decides the icon and the event value liked or unliked. The analytics call reads
     * mFirebaseAnalytics, which onStart sets.
     */
    public void toggleFavorites(int id) {
        String event = "";
        Bundle params = new Bundle();
        params.putInt("radio_id", id);
        DatabaseManager db = new DatabaseManager(getApplicationContext());
        db.open();
        if (db.toggleRadioInFavorites(id, getApplicationContext())) {
            btnFavorites.setImageDrawable(ContextCompat.getDrawable(getBaseContext(),R.drawable.btn_like_on_button));
            event ="liked";
        } else {
            btnFavorites.setImageDrawable(ContextCompat.getDrawable(getBaseContext(),R.drawable.btn_like_off_button));
            event ="unliked";
        }
        db.close();

        params.putString("radio_name",new TitleCleaner().cleanNow(cv.getAsString("station_name")));
        params.putString("favorite_action",event);
        mFirebaseAnalytics.logEvent("radio_favorites", params);

    }
    /**
     * Its onReceive takes no action on any broadcast it receives.
     */
    private class RadioUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * The bar's range is the music stream's own step count, so each bar position maps to exactly
     * one volume step. Flags 0 in setStreamVolume change the volume without showing the system
     * volume panel. Any failure here is printed and leaves the bar unconfigured.
     */
    private void initializeVolumeControl(){
        try{
            //Set the volume to media volume
            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

            // Get Max Volume
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

            // Get Current Volume
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            // Volume Seekbar Listener
            volumeSeekbar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        public void onProgressChanged(SeekBar sb, int progress,
                                                      boolean b) {
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, progress, 0);

                            updateVolumeValue();

                        }

                        public void onStartTrackingTouch(SeekBar sb) {
                            updateVolumeValue();
                        }

                        public void onStopTrackingTouch(SeekBar sb) {
                            updateVolumeValue();
                        }
                    });

            updateVolumeValue();

        }catch(Exception e){

            e.printStackTrace();
        }
    }
    /**
     * The percentage goes through a String and a Float before the int cast, which truncates toward
     * zero. With a max of 0 the division gives NaN, which parses as a Float and casts to 0, so the
     * display shows 0% and the mute icon.
     */
    public void updateVolumeValue(){
        try{

            // The percentage uses the seek bar's max, the stream's volume steps, as its
            // denominator. Progress 7 of 15 gives 7/15*100 = 46.67, truncated to 46%.
            double doubleCurrentVolume = volumeSeekbar.getProgress();
            double doubleMaxVolume = volumeSeekbar.getMax();
            double doubleVolume = (doubleCurrentVolume/doubleMaxVolume)*100;
            int vol = (int)Float.valueOf(String.valueOf(doubleVolume)).floatValue();

            if(vol >=100){
                displayVolumeStatusIndicator.setText("100%");
            }else{
                displayVolumeStatusIndicator.setText(String.valueOf(vol) + "%");
            }

            // Icon bands on the truncated percentage: 0 is mute, 1 to 29 minimum, 30 to 79 middle,
            // and 80 or more maximum.
            if(vol == 0){

                volumeIconIndicator.setImageDrawable(ContextCompat.getDrawable(getBaseContext(),R.drawable.ic_volume_mute));

            }else if(vol < 30){

                volumeIconIndicator.setImageDrawable(ContextCompat.getDrawable(getBaseContext(),R.drawable.ic_volume_min));

            }else if(vol < 80){

                volumeIconIndicator.setImageDrawable(ContextCompat.getDrawable(getBaseContext(),R.drawable.ic_volume_mid));

            }else{

                volumeIconIndicator.setImageDrawable(ContextCompat.getDrawable(getBaseContext(),R.drawable.ic_volume_max));

            }



        }catch(NumberFormatException nfe){
            nfe.printStackTrace();
        }

    }
}
