/*
 * Plays a station's live video stream in an embedded web view, inside a player screen with volume,
 * favorites, sharing, a sleep timer and station menus. onCreate reads the station row by the id
 * extra and binds to MainRadioService. When the row exists, it wires the views and calls
 * updateUstream to load the embed page. Once bound, the service connection stops any service
 * playback, hands the station bundle to the service and restarts the on-screen countdown. The
 * sleep timer is split: the service counts down, while a java.util.Timer here polls it each second
 * and reloads the page without autoplay when it runs out. onDestroy undoes the web view, the
 * binding, the poller and the service's station bundle.
 */
package com.lanmetia.players;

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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanmetia.activity.StationAbout;
import com.lanmetia.database.DatabaseManager;
import com.lanmetia.menu.ActionMenu;
import com.lanmetia.menu.ActionMenu.OnItemSelectedListener;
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
 * The activity is itself the click listener for the header and player buttons, and onClick routes
 * them by view id.
 */
@SuppressWarnings("deprecation")
public class UstreamPlayerActivity extends AppCompatActivity implements OnClickListener {
	
	private static final String TAG	= "UstreamActivity";
	
	/**
	 * Banner container. It is hidden on a paid app type or when removeads is true; otherwise
	 * onCreate hands it to AdsLoader.
	 */
	LinearLayout adsLayout;
	
	/**
	 * Created only on the free path with ads on and stays null otherwise, which is why onPause,
	 * onResume and onDestroy check it before touching the banner.
	 */
	private AdsLoader adsLoader;
	
	/**
	 * Shows either the embed page or the bundled offline page; closeWeb clears its cache and
	 * destroys it.
	 */
	public WebView webContent;
	
	public static final String LOAD_COMPLETE = "COMPLETE";
	
	/**
	 * Station row id from the launching intent, 0 when the extra is absent; used for the database
	 * lookup, favorites, contact reports and analytics.
	 */
	private int id;
	
	private GetThis gt;
	
	/**
	 * Supplies the default banner unit ids used when no stored value exists for the dark or light
	 * banner key.
	 */
	private _Config conf;
	
	@SuppressWarnings("unused")
	private RadioUpdateReceiver radioUpdateReceiver;
	
	/**
	 * Assigned a plain instance in onCreate, replaced by the bound service in onServiceConnected,
	 * and set to null in onServiceDisconnected. That last step is why most callers check it for
	 * null.
	 */
	private MainRadioService radioService;
	/**
	 * Non-null only once binding was attempted in onCreate; closeWeb uses it to decide whether
	 * there is a binding to undo.
	 */
	private Intent radioBinder;
	/**
	 * Station details given to the service on connect. It stays null when the station row was not
	 * found, and onDestroy replaces it on the service side with null.
	 */
	private Bundle bun;
	
	/**
	 * Station row read in onCreate; its columns feed the title, slogan, embed address, share text,
	 * favorites event and analytics bundle.
	 */
	private ContentValues cv;
	private ImageView hideArrow;
	private LinearLayout mainPlayerHolder;
	/**
	 * Shown while a sleep timer runs and hidden when the timer is cancelled or runs out.
	 */
	private LinearLayout displayTimerHolder;
	
	private TextView toolbarTitle;
	private TextView toolbarSlogan;
	private ImageView btnFavorites;
	private ImageView btnShare;
	private ImageView mediaRefresh;
	private ImageView volumeIconIndicator;
	private ImageView btnTimer;
	private ImageView btnMore;
	
	/**
	 * Its range mirrors the music stream's volume steps, so its progress equals the stream volume
	 * level.
	 */
	private SeekBar volumeSeekbar;
    private TextView displayVolumeStatusIndicator;
    private AudioManager audioManager;
    
    /**
     * Holds the remaining-time text from the service, refreshed by the one-second poller.
     */
    private TextView displayTimer;
    /**
     * Request code for the storage write request; onRequestPermissionsResult matches on it.
     */
    private static final int WRITE_PERMISSION_GRANTED = 1;
    
    /**
     * Set in onStart; toggleFavorites and the service connection log their events through it.
     */
    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Referrer taken from the from extra and forwarded to analytics as radio_referrer; null when
     * the extra is absent.
     */
    String from;
	
	/**
	 * Order matters here: the theme is set before setContentView so the layout inflates with it,
	 * and the layout must exist before any findViewById below.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gt = new GetThis(getApplicationContext());
		conf = new _Config();
		setTheme(gt.getTheme());
		Intent i = getIntent();
		// A missing id extra gives 0, which then goes to the database lookup like any other id.
		id = i.getIntExtra("id", 0);
		from = i.getStringExtra("from");
		// Launches from the widget skip the slide-in transition; every other launch animates in.
		if(!i.getBooleanExtra("fromwidget", false)){
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		// Inflating this layout creates the WebView. If that throws, the screen shows a toast and
		// finishes before binding or opening the database, so radioBinder and webContent stay null
		// for closeWeb.
		try{
			setContentView(R.layout.activity_ustream_player);
			// Keeps the display awake for as long as this window is shown.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}catch(Exception e){
			new Logger().log(TAG, e.getMessage());
			new Toast(this).showToast("No WebView Installed!");
			finish();
			return;
		}
		// Gives radioService a value before binding completes; onServiceConnected later replaces
		// it with the instance the binder returns.
		radioService = new MainRadioService();
		// A bind failure is only printed, and the screen carries on without a bound service.
		try{
			radioBinder = new Intent(this, MainRadioService.class);
	    	bindService(radioBinder, radioConnection, Context.BIND_AUTO_CREATE);
		}catch(Exception e){
			e.printStackTrace();
		}
		// The database stays open for the whole setup and is closed at the end of onCreate on both
		// branches.
		DatabaseManager dm = new DatabaseManager(getApplicationContext());
		dm.open();
		cv = dm.getRadioStation(id);
		// An empty result means the station is gone from the database. It is dropped from
		// favorites, and a flag is saved only when that removal succeeds. None of the views below
		// are set up, bun stays null, and the activity finishes.
		if(cv.size() == 0){
			if(dm.removeInFavorites(id)){
				gt.saveThisBoolean("deleteinfavorites", true, "onCreate");
			}
			finish();
			Log.d(TAG, "No station found in database");
		}else{
			// Bundle handed to the service in onServiceConnected; it names this station with the
			// literal type ustream and its weblink column.
			bun = new Bundle();
			bun.putInt("id", cv.getAsInteger("_id"));
			bun.putString("station_name", cv.getAsString("station_name"));
			bun.putString("type", "ustream");
			bun.putString("weblink", cv.getAsString("weblink"));
			// Sets a permitAll thread policy on the main thread, so StrictMode flags nothing done
			// on it from here on, such as disk or network access.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
			Toolbar toolBar = findViewById(R.id.toolbar);
			setSupportActionBar(toolBar);
				
			AppBarLayout appBar = findViewById(R.id.appBarLayout);
			// Header and player backgrounds both take gradients chosen by the current theme.
			appBar.setBackgroundResource(gt.getGradientTheme());
			
			toolbarTitle = findViewById(R.id.toolbarTitle);
			toolbarSlogan = findViewById(R.id.toolbarSlogan);
				
			// Marking both text views selected is what lets marquee ellipsizing, if the layout
			// uses it, scroll long text.
			toolbarTitle.setSelected(true);
			toolbarSlogan.setSelected(true);
				
			// The cleaned name is shown in the header and also saved under stationname.
			String title = new TitleCleaner().cleanNow(cv.get("station_name").toString());
	            
	        toolbarTitle.setText(title);
	        gt.saveThisString("stationname", title);
	        
	        // An empty slogan sets its view to GONE, so it takes no layout space; any other value
	        // is shown.
	        if(!"".equals(cv.get("station_slogan").toString())){
	        	toolbarSlogan.setVisibility(View.VISIBLE);
	            toolbarSlogan.setText(cv.get("station_slogan").toString());
	        }else{
	        	toolbarSlogan.setVisibility(View.GONE);
	        }
			
			mediaRefresh = findViewById(R.id.mediaRefresh);
			
			mainPlayerHolder = findViewById(R.id.mainPlayerHolder);
			
			displayTimerHolder = findViewById(R.id.displayTimerHolder);
			
			btnFavorites = findViewById(R.id.btnFavorites);
			
			btnShare = findViewById(R.id.btnShare);
			
			btnTimer = findViewById(R.id.btnTimer);
			
			btnMore = findViewById(R.id.btnMore);
			
			volumeIconIndicator = findViewById(R.id.volumeIconIndicator);
			
	        volumeSeekbar = findViewById(R.id.volumeSeekbar);
	        
	        displayVolumeStatusIndicator = findViewById(R.id.displayVolumeStatusIndicator);
			
			webContent = findViewById(R.id.webContent);
			displayTimer = findViewById(R.id.displayTimer);
			adsLayout = findViewById(R.id.adsLayout);
			
			hideArrow = findViewById(R.id.hideArrow);
			// Each of these buttons reaches onClick below, which dispatches on the view id.
			hideArrow.setOnClickListener(this);
			btnFavorites.setOnClickListener(this);
			btnShare.setOnClickListener(this);
			mediaRefresh.setOnClickListener(this);
			btnTimer.setOnClickListener(this);
			btnMore.setOnClickListener(this);
			// The volume bar is set up before the page loads, so it already reflects the stream
			// level when the player appears.
			initializeVolumeControl();
			// Sets the heart icon from the stored favorite state before any toggling.
			updateFavorites(id);
			
			// Loads the embed page, or takes the Wi-Fi-only or offline path; see updateUstream for
			// the three outcomes.
			updateUstream();
			
			mainPlayerHolder.setBackgroundResource(gt.getGradientPlayer());
			
			// Ads appear only on the free app type with removeads false. The dark or light banner
			// is then chosen by theme, each has its own on/off flag defaulting to true, and the
			// unit id falls back to the config value. The other two cases hide the container.
			if(new GetAppType(this).isFree()){
				if(!gt.getThisBoolean("removeads", false)){
					adsLoader = new AdsLoader(this);
					if(gt.isDark()){
						if(gt.getThisBoolean("smallbanner_show_dark", true)){
							adsLoader.InitializeBanner(adsLayout, gt.getThisString("smallbanner_dark", conf.smallbanner_dark), 5);
							new Logger().log(TAG, "Ads Loaded Dark - Small Portrait");
						}else{
							new Logger().log(TAG, "Ads disabled Dark Small Portrait");
						}
					}else{
						if(gt.getThisBoolean("smallbanner_show_light", true)){
							adsLoader.InitializeBanner(adsLayout, gt.getThisString("smallbanner_light", conf.smallbanner_light), 5);
							new Logger().log(TAG, "Ads Loaded Light - Small Portrait");
						}else{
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
		
		dm.close();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(new GetAppType(this).isFree()){
			if(!gt.getThisBoolean("removeads", false)){
				if(adsLoader != null){
					adsLoader.PauseAds();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Teardown runs in order: web view and binding, then the local poller, then stopping
		// service playback and clearing its station bundle. radioService still holds the bound
		// instance here, because unbinding does not call onServiceDisconnected.
		super.onDestroy();
		closeWeb();
		clearShutDownTimer();
		if(radioService != null){
			if(radioService.isPlaying()){
				radioService.exoStop();
			}
			radioService.updateBundle(null);
		}
		if(new GetAppType(this).isFree()){
			if(!gt.getThisBoolean("removeads", false)){
				if(adsLoader != null){
					adsLoader.DestroyAds();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// Orientation is locked while the screen is visible and released again in onStop.
		new Orientation().lockOrientation(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		new Orientation().unlockOrientation(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the banner under the same conditions used to create it in onCreate.
		if(new GetAppType(this).isFree()){
			if(!gt.getThisBoolean("removeads", false)){
				if(adsLoader != null){
					adsLoader.ResumeAds();
				}
			}
		}
		// A pending recreate value is consumed here: it is reset to no so the recreate runs once,
		// and recreatefromplayer records that the player screen performed it.
		if("yes".equals(gt.getThisString("recreate", "no"))){
			gt.saveThisString("recreate", "no");
			gt.saveThisString("recreatefromplayer", "yes");
			recreate();
		}
	}
	
	/**
	 * clearCache(true) also removes the web view's cached disk files before the view is destroyed.
	 * webContent is still null if onCreate finished early, so the null check matters.
	 */
	private void closeWeb(){
		if(webContent != null){
			webContent.clearCache(true);
			webContent.destroy();
		}
		// radioBinder is set just before bindService in onCreate, so the unbind pairs with it and
		// is skipped when onCreate ended before binding.
		if(radioBinder != null){
			unbindService(radioConnection);
		}
	}
	
	/**
	 * Stops only the local display poller; the service's countdown is stopped separately through
	 * stopShutdownTimer. Because both fields are nulled, a second call does nothing but log.
	 */
	public void clearShutDownTimer(){
		if(timers != null){
			timers.cancel();
			timers = null;
		}
		if(doAsynchronousTask != null){
			doAsynchronousTask.cancel();
			doAsynchronousTask = null;
		}
		Log.i("TIMER", "cleared");
	}
	
	/**
	 * Builds the embed address from the row's ustream column. The autoplay flag is appended as the
	 * literal text true or false.
	 */
	public String getUstreamUrl(boolean autoplay){
		// For a ustream value of 123 and autoplay true, the path ends in embed/123 with the query
		// html5ui=1&autoplay=true.
		String url = "http://www.ustream.tv/embed/" + cv.getAsString("ustream") + "?html5ui=1&autoplay="+autoplay;
		Log.d(TAG, "URL:" + url);
		return url;
	}
	
	public void updateUstream(){
		// Three outcomes. Online and passing the Wi-Fi-only check loads the embed page. Online but
		// blocked by that check shows a dialog offering the settings screen. Offline loads the
		// bundled offline page with the embed address as its url parameter and shows a connection
		// dialog.
		if(new Connection().checkNow(this)){
			if(new WifiOnlyConnection().checkNow(this)){
				WebSettings webSettings = webContent.getSettings();
				webSettings.setJavaScriptEnabled(true);
				// setMediaPlaybackRequiresUserGesture exists only from API 17, hence the version
				// check; older devices keep the WebView default.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
					if(gt.getThisBoolean("autoplay", true)){
						// Autoplay
						webSettings.setMediaPlaybackRequiresUserGesture(false);
					}else{
						// Dont Autoplay
						webSettings.setMediaPlaybackRequiresUserGesture(true);
					}
				}
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
				webSettings.setDomStorageEnabled(true);
				webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 3.0; en-us; Xoom Build/HRI39) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13");
				// Any load error swaps in the bundled offline page and passes the autoplay embed
				// address as its url parameter, whatever the autoplay setting.
				webContent.setWebViewClient(new WebViewClient(){
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						webContent.loadUrl("file:///android_asset/offline.html?url=" + getUstreamUrl(true));
					}
				});
				webContent.setBackgroundColor(Color.parseColor("#000000"));
				webContent.setKeepScreenOn(true);
				// The same autoplay value, default true, controls both the gesture rule above and
				// the autoplay parameter in the address.
				if(gt.getThisBoolean("autoplay", true)){
					webContent.loadUrl(getUstreamUrl(true));
				}else{
					webContent.loadUrl(getUstreamUrl(false));
				}
				// The service notification is updated to show that the video player is in use.
				radioService.updateNotificationStatus(null, getResources().getString(R.string.notification_ustream_player));
			}else{
				//Wi-Fi Only Option checked.
				final AppCompatDialog dialog = new AppCompatDialog(UstreamPlayerActivity.this);
			    dialog.setContentView(R.layout.dialog_box);
			    TextView title = dialog.findViewById(R.id.titleDialog);
			    TextView message = dialog.findViewById(R.id.messageDialog);
			    title.setText(getResources().getString(R.string.setting_dialog_wifi_only_title));
			    message.setText(getResources().getString(R.string.setting_dialog_wifi_only_message));
			    
			    Button btnLeft = dialog.findViewById(R.id.btn_left);
			    Button btnCenter = dialog.findViewById(R.id.btn_center);
			    new ButtonDesigner(UstreamPlayerActivity.this).applyButtonGradients(btnLeft);
			    btnLeft.setText(getResources().getString(R.string.dialog_button_ok));
			    btnCenter.setText(getResources().getString(R.string.setting_dialog_option));
			    try{
			    	dialog.setCancelable(false);
			        dialog.show();
			    }catch(Exception e){
			    	e.printStackTrace();
			    	dialog.dismiss();
			    }
			    new ButtonDesigner(UstreamPlayerActivity.this).applyButtonGradients(btnCenter);
			    
			    btnLeft.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			    
				btnCenter.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(UstreamPlayerActivity.this, Settings.class);
			            startActivity(i);
						dialog.dismiss();
					}
				});
			    
			    dialog.show();
			    radioService.updateNotificationStatus(null, getResources().getString(R.string.setting_dialog_wifi_only_message));
			}
		}else{
			radioService.updateNotificationStatus(null, getResources().getString(R.string.notification_message_no_internet_connection));
			webContent.loadUrl("file:///android_asset/offline.html?url=" + getUstreamUrl(true));
			ShowDialog(getResources().getString(R.string.dialog_title_connection_problem), getResources().getString(R.string.dialog_firsttime_content));
		}
	}
	
	/**
	 * One-button form of the shared dialog_box layout: the left and center buttons are hidden, and
	 * the right one, labelled OK, dismisses. Because it is cancelable, the back key also closes
	 * it.
	 */
	public void ShowDialog(String title, String message){
		final AppCompatDialog dialog = new AppCompatDialog(UstreamPlayerActivity.this);
	    dialog.setContentView(R.layout.dialog_box);
	    TextView mTitle = dialog.findViewById(R.id.titleDialog);
	    TextView mMessage = dialog.findViewById(R.id.messageDialog);
	    mTitle.setText(title);
	    mMessage.setText(message);
	    
	    Button btnLeft = dialog.findViewById(R.id.btn_left);
	    Button btnCenter = dialog.findViewById(R.id.btn_center);
	    Button btnRight = dialog.findViewById(R.id.btn_right);
	    new ButtonDesigner(UstreamPlayerActivity.this).applyButtonGradients(btnLeft);
	    new ButtonDesigner(UstreamPlayerActivity.this).applyButtonGradients(btnCenter);
	    new ButtonDesigner(UstreamPlayerActivity.this).applyButtonGradients(btnRight);
	    btnLeft.setVisibility(View.GONE);
	    btnCenter.setVisibility(View.GONE);
	    btnRight.setVisibility(View.VISIBLE);
	    btnRight.setText(getResources().getString(R.string.dialog_button_ok));
	    try{
	    	dialog.setCancelable(true);
	        dialog.show();
	    }catch(Exception e){
	    	e.printStackTrace();
	    	dialog.dismiss();
	    }
	    
	    btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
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
			new Share(this, UstreamPlayerActivity.this).shareStationNew(new TitleCleaner().cleanNow(cv.getAsString("station_name")));
			break;
			
		// The popup is anchored on the menu item's action view, which is the view passed to
		// showMoreMenu.
		case R.id.player_menu_popup:
			View view = item.getActionView();
			showMoreMenu(view);
			break;
			
		// Settings is opened as a new start each time, with FLAG_ACTIVITY_BROUGHT_TO_FRONT set on
		// the intent.
		case R.id.player_menu_settings:
			Intent i_settings = new Intent();
			i_settings.setClass(UstreamPlayerActivity.this, Settings.class);
			i_settings.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(i_settings);
			break;
			
		case R.id.player_menu_share_screenshot:
			// Once a rationale is due, a toast explains it before the request is made again. A
			// grant only logs in onRequestPermissionsResult, so the user has to choose the
			// screenshot item again to share.
			if ( ContextCompat.checkSelfPermission( this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
				if (ActivityCompat.shouldShowRequestPermissionRationale( this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {
					new Toast(UstreamPlayerActivity.this).showToast("You must allow this app to write in your disk.");
				}
				// The request result comes back in onRequestPermissionsResult under
				// WRITE_PERMISSION_GRANTED.
				ActivityCompat.requestPermissions( this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
						WRITE_PERMISSION_GRANTED );
			}
			else {
				new Share(this, UstreamPlayerActivity.this).shareStationScreenshots(new TitleCleaner().cleanNow(cv.getAsString("station_name")));
			}
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissionArray[], int[] grantResult	)
	{
		switch (requestCode)
		{
		case WRITE_PERMISSION_GRANTED:
		{
			// An empty result array means the request was interrupted, and it is treated the same
			// as a denial.
			if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED)
			{
				new Logger().log(TAG, "Permission Granted!");
			}
			else
			{
				new Logger().log(TAG, "Permission Not Granted!");
			}
		}
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		int volumeLevel = volumeSeekbar.getProgress();
    	if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
    		volumeSeekbar.setProgress(volumeLevel + 1);
    		return true;
    	}else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
    		volumeSeekbar.setProgress(volumeLevel - 1);
    		return true;
    	}else if (keyCode == KeyEvent.KEYCODE_BACK) {
    		gotoHome();
    		Log.d(TAG, "Back Key");
    		return true;
    	}else if (keyCode == KeyEvent.KEYCODE_MENU) {
    		return true;
    	}
        return super.onKeyDown(keyCode, event);
    }
	
    /**
     * Confirmation dialog shown before leaving the player. The left button returns to
     * MainActivity, reordering an existing instance to the front, and finishes this screen; the
     * right button only dismisses. The center button gets a label but stays hidden.
     */
    public void gotoHome(){
    	final AppCompatDialog dialog = new AppCompatDialog(UstreamPlayerActivity.this);
	    dialog.setContentView(R.layout.dialog_box);
	    TextView title = dialog.findViewById(R.id.titleDialog);
	    TextView message = dialog.findViewById(R.id.messageDialog);
	    title.setText(getResources().getString(R.string.dialog_box_confirm));
	    message.setText(getResources().getString(R.string.shutdown_video_player));
	    
	    Button btnLeft = dialog.findViewById(R.id.btn_left);
	    Button btnCenter = dialog.findViewById(R.id.btn_center);
	    Button btnRight = dialog.findViewById(R.id.btn_right);
	    new ButtonDesigner(UstreamPlayerActivity.this).applyButtonGradients(btnLeft);
	    new ButtonDesigner(UstreamPlayerActivity.this).applyButtonGradients(btnCenter);
	    new ButtonDesigner(UstreamPlayerActivity.this).applyButtonGradients(btnRight);
	    btnLeft.setVisibility(View.VISIBLE);
	    btnCenter.setVisibility(View.GONE);
	    btnRight.setVisibility(View.VISIBLE);
	    btnLeft.setText(getResources().getString(R.string.dialog_button_change));
	    btnCenter.setText(getResources().getString(R.string.dialog_button_hide));
	    btnRight.setText(getResources().getString(R.string.dialog_button_cancel));
	    
	    btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent i_home = new Intent();
	    		i_home.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    		i_home.setClass(UstreamPlayerActivity.this, MainActivity.class);
	    		startActivity(i_home);
	    		finish();
	    		// Called right after finish, this makes the exit use no enter animation and a
	    		// slide-down animation for this screen.
	    		overridePendingTransition(0, R.anim.slide_swipedown);
			}
		});
	    
	    btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	    
	    dialog.show();
    }
    
    @Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.hideArrow:
			gotoHome();
			break;
			
		case R.id.btnShare:
			new Share(this, UstreamPlayerActivity.this).shareStationNew(new TitleCleaner().cleanNow(cv.getAsString("station_name")));
			break;
			
		case R.id.btnFavorites:
			toggleFavorites(id);
			break;
			
		case R.id.btnTimer:
			showTimerMenu(view);
			break;
			
		case R.id.btnMore:
			showMoreMenu(view);
			break;
			
		// Refresh reruns the whole connection check, reapplies the web settings and reloads the
		// page.
		case R.id.mediaRefresh:
			updateUstream();
			break;
		}
	}
    
    /**
     * Item ids 1 to 7 map to durations in seconds passed to the service: 1800 is 30 minutes, 3600
     * is one hour, and so on up to 21600 for six hours (6 x 3600). Id 0, cancel, is listed only
     * when the timer value is on.
     */
    public void showTimerMenu(View view){
		ActionMenu mActionMenu = new ActionMenu(UstreamPlayerActivity.this);
		mActionMenu.setHeaderTitle("SLEEP TIMER");
		if("on".equals(gt.getThisString("timer", ""))){
			mActionMenu.add(0, "CANCEL TIMER").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_timer_cancel));
		}
    	mActionMenu.add(1, "30 MINUTES").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_timer));
    	mActionMenu.add(2, "1 HOUR").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_timer));
    	mActionMenu.add(3, "2 HOURS").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_timer));
    	mActionMenu.add(4, "3 HOURS").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_timer));
    	mActionMenu.add(5, "4 HOURS").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_timer));
    	mActionMenu.add(6, "5 HOURS").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_timer));
    	mActionMenu.add(7, "6 HOURS").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_timer));
        mActionMenu.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(ActionMenuItem item) {
				// Each start case clears the local poller, starts the service countdown, then
				// restarts polling through updateShutDownTimerDisplay, which marks the timer on.
				// The cancel case marks it off, stops both sides and hides the display.
				switch(item.getItemId()){
				case 0:
					gt.saveThisString("timer", "off");
					clearShutDownTimer();
					if(radioService != null){
						radioService.stopShutdownTimer();
					}
					new Toast(UstreamPlayerActivity.this).showToast("SLEEP TIMER CANCELLED");
					new AnimateObject().startAnimateLayoutHide(displayTimerHolder);
					break;
				case 1:
					clearShutDownTimer();
					if(radioService != null){
						radioService.startShutdownTimer(1800);
					}
					updateShutDownTimerDisplay("Button");
					new Toast(UstreamPlayerActivity.this).showToast("30 MINUTES SLEEP TIMER ACTIVE");
					new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
					break;
				case 2:
					clearShutDownTimer();
					if(radioService != null){
						radioService.startShutdownTimer(3600);
					}
					updateShutDownTimerDisplay("Button");
					new Toast(UstreamPlayerActivity.this).showToast("1 HOUR SLEEP TIMER ACTIVE");
					new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
					break;
				case 3:
					clearShutDownTimer();
					if(radioService != null){
						radioService.startShutdownTimer(7200);
					}
					updateShutDownTimerDisplay("Button");
					new Toast(UstreamPlayerActivity.this).showToast("2 HOUR SLEEP TIMER ACTIVE");
					new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
					break;
				case 4:
					clearShutDownTimer();
					if(radioService != null){
						radioService.startShutdownTimer(10800);
					}
					updateShutDownTimerDisplay("Button");
					new Toast(UstreamPlayerActivity.this).showToast("3 HOUR SLEEP TIMER ACTIVE");
					new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
					break;
				case 5:
					clearShutDownTimer();
					if(radioService != null){
						radioService.startShutdownTimer(14400);
					}
					updateShutDownTimerDisplay("Button");
					new Toast(UstreamPlayerActivity.this).showToast("4 HOUR SLEEP TIMER ACTIVE");
					new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
					break;
				case 6:
					clearShutDownTimer();
					if(radioService != null){
						radioService.startShutdownTimer(18000);
					}
					updateShutDownTimerDisplay("Button");
					new Toast(UstreamPlayerActivity.this).showToast("5 HOUR SLEEP TIMER ACTIVE");
					new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
					break;
				case 7:
					clearShutDownTimer();
					if(radioService != null){
						radioService.startShutdownTimer(21600);
					}
					updateShutDownTimerDisplay("Button");
					new Toast(UstreamPlayerActivity.this).showToast("6 HOUR SLEEP TIMER ACTIVE");
					new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
					break;
				}
			}
		});
        mActionMenu.show(view);
	}
	
	/**
	 * Poller state shared by updateShutDownTimerDisplay and clearShutDownTimer. At most one pair
	 * is live, because every start clears the previous pair first.
	 */
	public TimerTask doAsynchronousTask;
	public Timer timers;
	/**
	 * Marks the timer on and shows the current value at once, then polls with no initial delay.
	 * The Timer thread only posts to a Handler created on the calling thread, the main thread for
	 * every caller here, so view updates run there. location only tags the log line.
	 */
	public void updateShutDownTimerDisplay(String location){
		gt.saveThisString("timer", "on");
    	if(radioService != null){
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
						//This is where we update the sleeptimer display
						if(radioService != null){
							displayTimer.setText(radioService.getShutdownTimer());
							if (radioService.stime < 1) {
							    //Timers up, do something here
								clearShutDownTimer();
								gt.saveThisString("timer", "off");
								new Toast(UstreamPlayerActivity.this).showToast("TIMERS UP - RADIO STOP");
								new AnimateObject().startAnimateLayoutHide(displayTimerHolder);
								// Reloading the embed page with autoplay false is how the player
								// stops once the countdown ends.
								webContent.loadUrl(getUstreamUrl(false));
							}
						}
						Log.i(location, "timer");
					}
				});
			}
		};
		// A delay of 0 and a period of 1000 ms give the first refresh immediately and one each
		// second after it.
		timers.schedule(doAsynchronousTask, 0, 1000); //execute in every second
	}
	
	/**
	 * Rereads the station row into a local cv that hides the field, so these menus use current
	 * database values. About, report and website are listed every time. Contact appears only if
	 * any email or number column is non-empty, social only if any social column is, and app only
	 * if app_android is non-empty.
	 */
	public void showMoreMenu(View view){
		final DatabaseManager dm = new DatabaseManager(getApplicationContext());
		dm.open();
    	ContentValues cv = dm.getRadioStation(id);
    	dm.close();
    	
    	String[] socialMediaArray = new String[]{
				"social_facebook",
				"social_twitter",
				"social_instagram",
				"social_youtube"};
    	
    	boolean isSocial = false;
    	for(int i=0; i < socialMediaArray.length; i++){
			// One non-empty column is enough. The loop does not stop early, but the result is the
			// same.
			if(!cv.getAsString(socialMediaArray[i]).isEmpty()){
				isSocial = true;
			}
		}
    	
    	String[] emailNumbersArray = new String[]{
				"station_email",
				"station_telephone",
				"station_mobile",
				"station_fax"};
    	
    	boolean isEmailNumber = false;
    	for(int i=0; i < emailNumbersArray.length; i++){
			if(!cv.getAsString(emailNumbersArray[i]).isEmpty()){
				isEmailNumber = true;
			}
		}
    	
    	ActionMenu mActionMenu = new ActionMenu(UstreamPlayerActivity.this);
    	mActionMenu.setHeaderTitle(getString(R.string.menu_station_title));
		mActionMenu.add(0, getString(R.string.menu_station_about)).setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_menu_popup_about));
		if(isEmailNumber){
			mActionMenu.add(1, getString(R.string.menu_station_contact)).setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_contactstation));
		}
		mActionMenu.add(2, getString(R.string.menu_station_report)).setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_reportproblem));
		if(isSocial){
			mActionMenu.add(3, getString(R.string.menu_station_social)).setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_socialicon));
		}
		if(!"".equals(cv.getAsString("app_android"))){
    		mActionMenu.add(4, getString(R.string.menu_station_app)).setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_android));
    	}
		mActionMenu.add(5, getString(R.string.menu_station_website)).setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_website));
    	mActionMenu.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(ActionMenuItem item) {
				switch(item.getItemId()){
				case 0:
					Intent i_station = new Intent();
					i_station.putExtra("station_id", id);
					i_station.putExtra("station_name", cv.getAsString("station_name"));
					i_station.putExtra("station_description", cv.getAsString("station_description"));
					i_station.putExtra("station_address", cv.getAsString("station_address"));
		            i_station.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		            i_station.setClass(getApplicationContext(), StationAbout.class);
		            startActivity(i_station);
					break;
					
				case 1:
					// Each field is split on the first delimiter it contains, checked in the order
					// comma, semicolon, slash, pipe, and only that one is used. Telephone, mobile
					// and fax first lose dashes and spaces. Item ids group by kind from 10, 20, 30
					// and 40. For example, the telephone 12-34, 56 78 becomes 1234,5678 and yields
					// ids 20 and 21.
					String[] delimiters = new String[]{",", ";", "/", "|"};
					
					ActionMenu mContacts = new ActionMenu(UstreamPlayerActivity.this);
			    	mContacts.setHeaderTitle(getString(R.string.menu_contacts_title));
			    	if(!"".equals(cv.getAsString("station_email"))){
			    		String[] emails = new String[]{};
			    		if(cv.getAsString("station_email").contains(delimiters[0])){
			    			emails = cv.getAsString("station_email").split(delimiters[0]);
			            }else if(cv.getAsString("station_email").contains(delimiters[1])){
			            	emails = cv.getAsString("station_email").split(delimiters[1]);
			            }else if(cv.getAsString("station_email").contains(delimiters[2])){
			            	emails = cv.getAsString("station_email").split(delimiters[2]);
			            }else if(cv.getAsString("station_email").contains(delimiters[3])){
			            	emails = cv.getAsString("station_email").split(delimiters[3]);
			            }else{
		            		mContacts.add(10, cv.getAsString("station_email")).setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_contact_email));
			            }
			    		// A value with no delimiter was already added in the else branch and
			    		// leaves the array empty, so this loop adds nothing more for it.
			    		if(emails.length != 0){
			    			for(int i=0; i < emails.length; i++){
		    					mContacts.add(10 + i, emails[i]).setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_contact_email));
			    			}
			    		}
			    	}
			    	
			    	// Dashes and spaces are removed before the delimiter check, so they never act
			    	// as separators for numbers.
			    	String telephone = cv.getAsString("station_telephone").replace("-", "").replace(" ", "");
			    	if(!"".equals(telephone)){
			    		String[] telephones = new String[]{};
			    		if (telephone.contains(delimiters[0])) {
			    			telephones = telephone.split(delimiters[0]);
			    		}else if(telephone.contains(delimiters[1])){
			    			telephones = telephone.split(delimiters[1]);
			    		}else if(telephone.contains(delimiters[2])){
			    			telephones = telephone.split(delimiters[2]);
			    		}else if(telephone.contains(delimiters[3])){
			    			telephones = telephone.split(delimiters[3]);
			    		}else{
		    				mContacts.add(20, telephone).setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_contact_telephone));
			    		}
			    		if(telephones.length != 0){
			    			for(int i=0; i < telephones.length; i++){
		    					mContacts.add(20 + i, telephones[i]).setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_contact_telephone));
			    			}
			    		}
			    	}
			    	
			    	String mobile = cv.getAsString("station_mobile").replace("-", "").replace(" ", "");
			    	if(!"".equals(mobile)){
			    		String[] mobiles = new String[]{};
			    		if(mobile.contains(delimiters[0])){
			    			mobiles = mobile.split(delimiters[0]);
			    		}else if(mobile.contains(delimiters[1])){
			    			mobiles = mobile.split(delimiters[1]);
			    		}else if(mobile.contains(delimiters[2])){
			    			mobiles = mobile.split(delimiters[2]);
			    		}else if(mobile.contains(delimiters[3])){
			    			mobiles = mobile.split(delimiters[3]);
			    		}else{
		    				mContacts.add(30, mobile).setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_contact_mobile));
			    		}
			    		if(mobiles.length != 0){
			    			for(int i=0; i < mobiles.length; i++){
		    					mContacts.add(30 + i, mobiles[i]).setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_contact_mobile));
			    			}
			    		}
			    	}
			    	
			    	String fax = cv.getAsString("station_fax").replace("-", "").replace(" ", "");
			    	if(!"".equals(fax)){
			    		String[] faxes = new String[]{};
			    		if(fax.contains(delimiters[0])){
			    			faxes = fax.split(delimiters[0]);
			    		}else if(fax.contains(delimiters[1])){
			    			faxes = fax.split(delimiters[1]);
			    		}else if(fax.contains(delimiters[2])){
			    			faxes = fax.split(delimiters[2]);
			    		}else if(fax.contains(delimiters[3])){
			    			faxes = fax.split(delimiters[3]);
			    		}else{
		    				mContacts.add(40, fax).setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_contact_fax));
			    		}
			    		if(faxes.length != 0){
			    			for(int i=0; i < faxes.length; i++){
		    					mContacts.add(40 + i, faxes[i]).setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_contact_fax));
			    			}
			    		}
			    	}
			    	
			    	// The picked item's title is the address or number itself. Ids 10 to 12 open
			    	// an email, 20 to 24 and 40 to 43 go to callTelephone, and 30 to 35 go to
			    	// callTextMobile.
			    	mContacts.setOnItemSelectedListener(new OnItemSelectedListener(){
						@Override
						public void onItemSelected(ActionMenuItem item2) {
							switch(item2.getItemId()){
							
							case 10:
								new ComHelper(UstreamPlayerActivity.this).openEmail(id, cv.getAsString("station_name"), item2.getTitle());
								break;
								
							case 11:
								new ComHelper(UstreamPlayerActivity.this).openEmail(id, cv.getAsString("station_name"), item2.getTitle());
								break;
								
							case 12:
								new ComHelper(UstreamPlayerActivity.this).openEmail(id, cv.getAsString("station_name"), item2.getTitle());
								break;
								
							case 20:
								new ComHelper(UstreamPlayerActivity.this).callTelephone(item2.getTitle());
								break;
								
							case 21:
								new ComHelper(UstreamPlayerActivity.this).callTelephone(item2.getTitle());
								break;
								
							case 22:
								new ComHelper(UstreamPlayerActivity.this).callTelephone(item2.getTitle());
								break;
								
							case 23:
								new ComHelper(UstreamPlayerActivity.this).callTelephone(item2.getTitle());
								break;
								
							case 24:
								new ComHelper(UstreamPlayerActivity.this).callTelephone(item2.getTitle());
								break;
								
							case 30:
								new ComHelper(UstreamPlayerActivity.this).callTextMobile(item2.getTitle());
								break;
								
							case 31:
								new ComHelper(UstreamPlayerActivity.this).callTextMobile(item2.getTitle());
								break;
								
							case 32:
								new ComHelper(UstreamPlayerActivity.this).callTextMobile(item2.getTitle());
								break;
								
							case 33:
								new ComHelper(UstreamPlayerActivity.this).callTextMobile(item2.getTitle());
								break;
								
							case 34:
								new ComHelper(UstreamPlayerActivity.this).callTextMobile(item2.getTitle());
								break;
								
							case 35:
								new ComHelper(UstreamPlayerActivity.this).callTextMobile(item2.getTitle());
								break;
								
							case 40:
								new ComHelper(UstreamPlayerActivity.this).callTelephone(item2.getTitle());
								break;
								
							case 41:
								new ComHelper(UstreamPlayerActivity.this).callTelephone(item2.getTitle());
								break;
								
							case 42:
								new ComHelper(UstreamPlayerActivity.this).callTelephone(item2.getTitle());
								break;
								
							case 43:
								new ComHelper(UstreamPlayerActivity.this).callTelephone(item2.getTitle());
								break;
								
							}
						}
					});
			    	mContacts.show();
					break;
					
				// All four report kinds go to reportStation with the station id, name and item
				// title. Only the suggestion item passes a different confirmation message.
				case 2:
					ActionMenu mReport = new ActionMenu(UstreamPlayerActivity.this);
			    	mReport.setHeaderTitle(getString(R.string.menu_report_title));
		    		mReport.add(0, getString(R.string.menu_report_notworking)).setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_report_notworking));
		    		mReport.add(1, getString(R.string.menu_report_makesuggestion)).setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_report_makesuggestion));
		    		mReport.add(2, getString(R.string.menu_report_incorrectdetails)).setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_report_incorrectdetails));
		    		mReport.add(3, getString(R.string.menu_report_other_problem)).setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_report_otherproblem));
			    	mReport.setOnItemSelectedListener(new OnItemSelectedListener(){
						@Override
						public void onItemSelected(ActionMenuItem item2) {
							switch(item2.getItemId()){
							case 0:
								new ComHelper(UstreamPlayerActivity.this).reportStation(id, cv.getAsString("station_name"), item2.getTitle(), "You're Message Has Been Sent");
								break;
							case 1:
								new ComHelper(UstreamPlayerActivity.this).reportStation(id, cv.getAsString("station_name"), item2.getTitle(), "You're Suggestion Has Been Sent");
								break;
							case 2:
								new ComHelper(UstreamPlayerActivity.this).reportStation(id, cv.getAsString("station_name"), item2.getTitle(), "You're Message Has Been Sent");
								break;
							case 3:
								new ComHelper(UstreamPlayerActivity.this).reportStation(id, cv.getAsString("station_name"), item2.getTitle(), "You're Message Has Been Sent");
								break;
							}
						}
					});
			    	mReport.show();
					break;
					
				case 3:
					// Lists only the networks whose column is non-empty; ids 0 to 3 then open that
					// column's link.
					ActionMenu mSocial = new ActionMenu(UstreamPlayerActivity.this);
			    	mSocial.setHeaderTitle(getString(R.string.menu_social_title));
			    	
			    	if(!"".equals(cv.getAsString("social_facebook"))){
		    			mSocial.add(0, "FACEBOOK").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_social_facebook));
			    	}
			    	
			    	if(!"".equals(cv.getAsString("social_twitter"))){
		    			mSocial.add(1, "TWITTER").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_social_twitter));
			    	}
			    	
			    	if(!"".equals(cv.getAsString("social_instagram"))){
		    			mSocial.add(2, "INSTAGRAM").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_social_instagram));
			    	}
			    	
			    	if(!"".equals(cv.getAsString("social_youtube"))){
		    			mSocial.add(3, "YOUTUBE").setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu_popup_social_youtube));
			    	}
			    	
			    	mSocial.setOnItemSelectedListener(new OnItemSelectedListener(){
						@Override
						public void onItemSelected(ActionMenuItem item2) {
							switch(item2.getItemId()){
							case 0:
								new ComHelper(UstreamPlayerActivity.this).openLink(cv.getAsString("social_facebook"));
								break;
								
							case 1:
								new ComHelper(UstreamPlayerActivity.this).openLink(cv.getAsString("social_twitter"));
								break;
								
							case 2:
								new ComHelper(UstreamPlayerActivity.this).openLink(cv.getAsString("social_instagram"));
								break;
								
							case 3:
								new ComHelper(UstreamPlayerActivity.this).openLink(cv.getAsString("social_youtube"));
								break;
							}
						}
					});
			    	mSocial.show();
					break;
					
				case 4:
					// app_android is non-empty whenever this item is listed, so the data is set. A
					// missing handler throws, and the exception is printed.
					try{
						Intent playStore = new Intent();
						playStore.setAction(Intent.ACTION_VIEW);
						playStore.addCategory(Intent.CATEGORY_BROWSABLE);
						if(!"".equals(cv.getAsString("app_android"))){
							playStore.setData(Uri.parse(cv.getAsString("app_android")));
						}
						startActivity(playStore);
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
					
				case 5:
					try{
						Intent web = new Intent();
						web.setAction(Intent.ACTION_VIEW);
						web.addCategory(Intent.CATEGORY_BROWSABLE);
						// Without a website column, the fallback portal page is addressed by the
						// station id.
						if(!"".equals(cv.getAsString("station_website"))){
							web.setData(Uri.parse(cv.getAsString("station_website")));
						}else{
							web.setData(Uri.parse("https://www.radio-portal.example/?p=" + id));
						}
						startActivity(web);
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				}
			}
		});
    	mActionMenu.show(view);
	}
		
	/**
	 * Reads the favorite state and sets the heart icon to match, without changing anything stored.
	 */
	public void updateFavorites(int id){
		DatabaseManager dm = new DatabaseManager(getApplicationContext());
		dm.open();
		if(dm.isFavorite(id)){
			btnFavorites.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.btn_like_on_button));
		}else{
			btnFavorites.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.btn_like_off_button));
		}
		dm.close();
	}
	
	/**
	 * The icon follows the return of toggleRadioInFavorites, with true shown as liked. The event
	 * logs liked or unliked with the cleaned station name through the analytics instance set in
	 * onStart.
	 */
	public void toggleFavorites(int id){
		Bundle favoritesBundle = new Bundle();
	    favoritesBundle.putInt("radio_id", id);
		String favorite_action = null;
		DatabaseManager dm = new DatabaseManager(getApplicationContext());
		dm.open();
		if(dm.toggleRadioInFavorites(id, getApplicationContext())){
			btnFavorites.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.btn_like_on_button));
			favorite_action = "liked";
		}else{
			btnFavorites.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.btn_like_off_button));
			favorite_action = "unliked";
		}
		dm.close();
		favoritesBundle.putString("radio_name", new TitleCleaner().cleanNow(cv.getAsString("station_name")));
        favoritesBundle.putString("favorite_action", favorite_action);
        mFirebaseAnalytics.logEvent("radio_favorites", favoritesBundle);
	}
	
	/**
	 * Runs once bindService in onCreate succeeds. It stops any service playback and gives the
	 * service bun. Unless the activity is finishing, it then syncs the timer display and logs a
	 * radio_station event.
	 */
	private final ServiceConnection radioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MainRadioService.RadioBinder binder = (MainRadioService.RadioBinder) service;
            radioService = binder.getService();
            if(radioService != null){
                if(radioService.isPlaying()){
                    radioService.exoStop();
                }
                radioService.updateBundle(bun);
            }
            // A screen whose station was not found has finished without views to update.
            if(isFinishing()){
                return;
            }
            // With the timer value on, the display is shown and polling restarts. Any other value,
            // with a missing one read as off, hides the display.
            if("on".equals(gt.getThisString("timer", "off"))){
            	new AnimateObject().startAnimateLayoutShow(displayTimerHolder);
    			updateShutDownTimerDisplay("SERVICE CONNECTION");
    		}else{
    			new AnimateObject().startAnimateLayoutHide(displayTimerHolder);
    		}
            // Repeats the restart under the same condition. Since updateShutDownTimerDisplay
            // clears first, only one poller stays scheduled.
            if("on".equals(gt.getThisString("timer", ""))){
    			updateShutDownTimerDisplay("SERVICE CONNECTION");
    			Log.i("TIMER", "ON");
    		}
            // A failure while building or logging the analytics event is printed and does not end
            // the callback.
            try{
            	Bundle stationBundle = new Bundle();
            	stationBundle.putInt("radio_id", id);
            	stationBundle.putString("radio_name", new TitleCleaner().cleanNow(cv.getAsString("station_name")));
            	stationBundle.putString("radio_category", cv.getAsString("station_category"));
            	stationBundle.putString("radio_region", cv.getAsString("station_region"));
            	stationBundle.putString("radio_band", cv.getAsString("station_band"));
            	stationBundle.putString("radio_referrer", from);
            	stationBundle.putString("player_type", "Ustream Player");
            	stationBundle.putString("screen_orientation", new Orientation().getOrientation(UstreamPlayerActivity.this));
            	mFirebaseAnalytics.logEvent("radio_station", stationBundle);
            }catch(Exception e){
            	e.printStackTrace();
            }
            Log.i(TAG, "OnServiceConnected");
        }

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// From here on, the service calls that are guarded by a null check are skipped until a
			// reconnect.
			radioService = null;
			Log.d(TAG, "SERVICE DISCONNECTED...");
		}
    };
    
    private class RadioUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
	}
    
    /**
     * Maps the seek bar onto STREAM_MUSIC, with max set to the stream's step count and progress to
     * its current level. Moving the bar sets the stream volume with flags 0, so no system volume
     * panel appears. Any failure is printed and leaves the bar without a listener.
     */
    private void initializeVolumeControl() {
    	try {
    		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    		volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    		volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    		volumeSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
    			@Override
    			public void onStopTrackingTouch(SeekBar arg0) {
    				updateVolumeValue();
    			}
    			@Override
    			public void onStartTrackingTouch(SeekBar arg0) {
    				updateVolumeValue();
    			}
    			@Override
    			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
    				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    				updateVolumeValue();
    			}
    		});
    		updateVolumeValue();
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public void updateVolumeValue() {
    	try {
    		// The percentage is taken over the seek bar's max, the stream's volume steps. For
    		// example, progress 7 of 15 gives 7 / 15 * 100 = 46.67, which shows as 46%.
    		Double percent = (((double) volumeSeekbar.getProgress() / volumeSeekbar.getMax()) * 100) ;
    		// Passing the double through a string and a float before the int cast truncates toward
    		// zero. If max is 0, the division gives NaN, which casts to 0 and shows 0% with the
    		// mute icon.
    		int volumePercent = (int) Float.valueOf(String.valueOf(percent)).floatValue();
    		// Only progress equal to max reaches 100, and anything at 100 or above is shown as
    		// 100%.
    		if(volumePercent < 100) {
    			displayVolumeStatusIndicator.setText(volumePercent + "%");
    		}else {
    			displayVolumeStatusIndicator.setText("100%");
    		}
    		// Every percentage has an icon: 0 mute, below 30 min, below 80 mid, 80 and above max.
    		if(volumePercent == 0) {
				volumeIconIndicator.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_volume_mute));
    		}else if(volumePercent < 30){
				volumeIconIndicator.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_volume_min));
    		}else if(volumePercent < 80){
				volumeIconIndicator.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_volume_mid));
    		}else{
				volumeIconIndicator.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_volume_max));
    		}
    	} catch (NumberFormatException e) {
    		e.printStackTrace();
    	}
    }

}
