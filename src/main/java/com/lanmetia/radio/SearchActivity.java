/*
 * Searches the local station database for a typed name, shows the matches in a grid, and starts a
 * player for the station the user taps. A tap stores the station id in the shared field sid, and
 * showMenu asks the database which players that station supports. It then either starts a player
 * at once or shows an ActionMenu, whose choice returns through onItemSelected and uses the same
 * sid. Banner ads fill the big slot in onCreate and the small slot when results first appear, only
 * after showadsinterval has passed since lastWatched, in the free app type, and with removeads
 * off. Analytics events record searches both with and without results.
 */
package com.lanmetia.radio;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanmetia.adapters.SimpleCursorAdapters;
import com.lanmetia.database.DatabaseManager;
import com.lanmetia.menu.ActionMenu;
import com.lanmetia.menu.ActionMenuItem;
import com.lanmetia.players.RadioPlayerActivity;
import com.lanmetia.players.UstreamPlayerActivity;
import com.lanmetia.players.YoutubePlayerActivity;
import com.lanmetia.utilities.AdsLoader;
import com.lanmetia.utilities.AnimateObject;
import com.lanmetia.utilities.ButtonDesigner;
import com.lanmetia.utilities.GetAppType;
import com.lanmetia.utilities.GetThis;
import com.lanmetia.utilities.Logger;
import com.lanmetia.utilities.Orientation;
import com.lanmetia.utilities.TitleCleaner;
import com.lanmetia.utilities.Toast;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class SearchActivity extends AppCompatActivity implements ActionMenu.OnItemSelectedListener {
	private static String TAG = "SearchActivity";
	/**
	 * Supplies the fallback banner unit strings passed to gt.getThisString when the matching
	 * stored values are absent.
	 */
	private _Config conf;
	private GetThis gt;
	private AdsLoader adsLoader;
	/**
	 * adsBig is filled during onCreate; adsSmall is filled only when the first non-empty result
	 * set replaces the initial content.
	 */
	private LinearLayout adsBig, adsSmall;
	/**
	 * searchResultHolder stays GONE until the first successful search, and searchStation uses that
	 * visibility to detect the first switch.
	 */
	private LinearLayout contentHolder, searchResultHolder;
	public FirebaseAnalytics mFirebaseAnalytics;
	private EditText searchName;
	private Button searchSubmit;
	private GridView searchResult;
	/**
	 * Item ids handed to ActionMenu.add in showMenu and matched again in onItemSelected, so the
	 * three values must stay distinct.
	 */
	private static final int USTREAM_SELECT = 0;
	private static final int RADIOPLAYER_SELECT = 1;
	private static final int YOUTUBE_SELECT = 2;
	/**
	 * Millisecond timestamp; ads appear only when the current time minus this value exceeds
	 * showadsinterval.
	 */
	private long lastWatched;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gt = new GetThis(this);
		conf = new _Config();

		/* Initialize Theme */
		this.setTheme(gt.getTheme());

		/* Set Main Layout */
		setContentView(R.layout.activity_search);
		
		// Read once here, so both ad decisions in this activity compare against the value stored
		// at creation time.
		lastWatched = gt.getThisLong("lastwatcheds");
		
		/* Toolbar */
		Toolbar toolbar = findViewById(R.id.toolbarSearch);
		setSupportActionBar(toolbar);
		// setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
		// here.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		AppBarLayout appBarLayout = findViewById(R.id.appBarSearch);
		
		appBarLayout.setBackgroundResource(gt.getGradientTheme());
		
		/* Some Elements */
		searchName = findViewById(R.id.searchName);
		searchSubmit = findViewById(R.id.searchSubmit);
		adsSmall = findViewById(R.id.adsSmall);
		adsBig = findViewById(R.id.adsBig);
		contentHolder = findViewById(R.id.contentHolder);
		searchResultHolder = findViewById(R.id.searchResultHolder);
		searchResult = findViewById(R.id.searchResult);
		
		/* Design the button */
		(new ButtonDesigner(this)).applyButtonGradients(searchSubmit);
		/* On Clicks */
		searchSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchStation();
			}
		});
		/* Keyboard hit enter action */
		searchName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent key) {
				// Returning true consumes the search key, while other IME actions return false and
				// keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					searchStation();
					return true;
				}
				return false;
			}
		});
	 
		/* Show the soft keyboard */
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, opening it when it is hidden as the screen
		// first appears.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
		 
		/* ADS */
		if(System.currentTimeMillis()-lastWatched > (new _Config().showadsinterval)){
			// These early returns end onCreate, but the ad block is its last statement, so they
			// skip only ad setup and leave adsLoader null.
			if (!new GetAppType(this).isFree()) return;
			if (gt.getThisBoolean("removeads", false)) return;
				
			adsLoader = new AdsLoader(this);
			// The banner call passes 2 in portrait and 0 in landscape as its third argument, and
			// each orientation has its own dark or light branch.
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				if(gt.isDark()){
					if(gt.getThisBoolean("searchbanner_show_dark", true)){
						adsLoader.InitializeBanner(adsBig, gt.getThisString("searchbanner_dark", conf.searchbanner_dark), 2);
						new Logger().log(TAG, "Ads Loaded Dark - Portrait");
					}else{
						new Logger().log(TAG, "Ads disabled Dark Portrait");
					}
				}else{
					if(gt.getThisBoolean("searchbanner_show_light", true)){
						adsLoader.InitializeBanner(adsBig, gt.getThisString("searchbanner_light", conf.searchbanner_light), 2);
						new Logger().log(TAG, "Ads Loaded Light - Portrait");
					}else{
						new Logger().log(TAG, "Ads disabled Light Portrait");
					}
				}
		    }else{
		    	if(gt.isDark()){
		    		if(gt.getThisBoolean("searchbanner_show_dark", true)){
			    		adsLoader.InitializeBanner(adsBig, gt.getThisString("searchbanner_dark", conf.searchbanner_dark), 0);
			    		new Logger().log(TAG, "Ads Loaded Dark - Landscape");
			    	}else{
						new Logger().log(TAG, "Ads disabled Dark Landscape");
					}
				}else{
					if(gt.getThisBoolean("searchbanner_show_light", true)){
						adsLoader.InitializeBanner(adsBig, gt.getThisString("searchbanner_light", conf.searchbanner_light), 0);
						new Logger().log(TAG, "Ads Loaded Light - Landscape");
					}else{
						new Logger().log(TAG, "Ads disabled Light Landscape");
					}
			    }
			}
		}else{
			// Integer division truncates to whole hours elapsed since lastWatched: 5400000 ms
			// becomes 5400 s, then 90 min, then 1.
			Log.d(TAG, "Will shows ads in: " + (((System.currentTimeMillis()-lastWatched)/1000)/60)/60);
		}
			
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// searchStation logs events through this instance, and it runs only after user input,
		// which comes after onStart.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		(new Orientation()).lockOrientation(this);
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    (new Orientation()).unlockOrientation(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applies the same guards as onCreate, and adsLoader is null whenever onCreate skipped ad
		// setup.
		if (!new GetAppType(this).isFree()) return;
		if (gt.getThisBoolean("removeads", false)) return;
		if(adsLoader!=null) adsLoader.ResumeAds();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!new GetAppType(this).isFree()) return;
		if (gt.getThisBoolean("removeads", false)) return;
		if(adsLoader!=null) adsLoader.DestroyAds();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!new GetAppType(this).isFree()) return;
		if (gt.getThisBoolean("removeads", false)) return;
		if(adsLoader!=null) adsLoader.PauseAds();
	}

	private void searchStation(){
		// Any input shorter than three characters, including an empty field, is rejected with a
		// toast; "FM" is one example.
		if("".equals(searchName.getText().toString()) || searchName.getText().length()<3){
			new Toast(SearchActivity.this).showToast("Invalid Search. Enter more letters!");
		}else{
			 
			DatabaseManager dbManager = new DatabaseManager(SearchActivity.this);
			dbManager.open();
			Cursor cr = dbManager.searchStation(searchName.getText().toString());
			dbManager.close();
				
			// With no match, nothing adopts the cursor, so it is closed here after the cleaned
			// search term is logged.
			if(cr.getCount()<1){
				new Toast(SearchActivity.this).showToast("No result found, please try another..");
					
				Bundle params = new Bundle();
				params.putString("search_name", (new TitleCleaner()).cleanNow(searchName.getText().toString()));
				mFirebaseAnalytics.logEvent("no_search_result", params);
				cr.close();
			}else{
				// Only the first successful search animates the views and adds the small banner,
				// while later searches only replace the adapter.
				if(searchResultHolder.getVisibility()==View.GONE){
					/* transition of views */
					(new AnimateObject()).animateSwitchView(contentHolder,searchResultHolder);
						
					/* ADS */
					if(System.currentTimeMillis()-lastWatched > (new _Config().showadsinterval)){
						// Uses a combined condition instead of the early returns in onCreate,
						// because returning here would skip showing the results below. adsLoader
						// is only created in onCreate when these same conditions held there, so
						// without it (the interval passed after onCreate) no banner is added.
						if (adsLoader != null && new GetAppType(this).isFree() && !gt.getThisBoolean("removeads", false)) {
							
							// The small banner passes 5 in every orientation and theme; only the
							// unit string and the log text differ.
							if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
								if(gt.isDark()){
									if(gt.getThisBoolean("searchbanner_show_dark", true)){
										adsLoader.InitializeBanner(adsSmall, gt.getThisString("searchbanner_dark", conf.searchbanner_dark), 5);
										new Logger().log(TAG, "Ads Loaded Dark - Portrait");
									}else{
										new Logger().log(TAG, "Ads disabled Dark Portrait");
									}
								}else{
									if(gt.getThisBoolean("searchbanner_show_light", true)){
									    adsLoader.InitializeBanner(adsSmall, gt.getThisString("searchbanner_light", conf.searchbanner_light), 5);
									    new Logger().log(TAG, "Ads Loaded Light - Portrait");
									}else{
										new Logger().log(TAG, "Ads disabled Light Portrait");
									}
								}
						    }else{
						    	if(gt.isDark()){
						    		if(gt.getThisBoolean("searchbanner_show_dark", true)){
						    			adsLoader.InitializeBanner(adsSmall, gt.getThisString("searchbanner_dark", conf.searchbanner_dark), 5);
						    			new Logger().log(TAG, "Ads Loaded Dark - Landscape");
						    		}else{
										new Logger().log(TAG, "Ads disabled Dark Landscape");
									}
								}else{
									if(gt.getThisBoolean("searchbanner_show_light", true)){
										adsLoader.InitializeBanner(adsSmall, gt.getThisString("searchbanner_light", conf.searchbanner_light), 5);
									}else{
										new Logger().log(TAG, "Ads disabled Light Landscape");
									}
							    }
							}
						}
					}else{
						Log.d(TAG, "Will shows ads in: " + (((System.currentTimeMillis()-lastWatched)/1000)/60)/60);
					}
				}
				
				// Picks singular or plural wording: a count of 1 shows "Showing 1 station", and 4
				// shows "Showing 4 stations".
				if(cr.getCount()>1){
					new Toast(SearchActivity.this).showToast("Showing " + cr.getCount() + " stations");
				}else{
					new Toast(SearchActivity.this).showToast("Showing " + cr.getCount() + " station");
				}
				
				// Parallel to the to array, so column i is bound to view i; _id must land in tvId
				// because the click handler reads the id back from there.
				String[] from = new String[]{
						"_id",
						"station_name",
						"station_category",
						"station_band",
						"isustreamonly",
						"isyoutubeonly",
						"station_logo"
			        };
			    int[] to = new int[]{
			    		R.id.tvId,
			    		R.id.tvStationName,
			    		R.id.tvStationsCategory,
			    		R.id.tvStationsBand,
			    		R.id.tvUstream,
			    		R.id.tvYoutube,
			    		R.id.ivStationLogos
			    };
			    
			    try {
			    	// The new adapter takes the cursor, and its cursor is closed when a later
			    	// search replaces this adapter.
			    	SimpleCursorAdapters adapter = new SimpleCursorAdapters(SearchActivity.this, R.layout.list_row, cr, from, to, false);
			    	adapter.notifyDataSetChanged();
			    	// The cursor of the results this search replaces is closed.
			    	if (searchResult.getAdapter() != null) {
			    		((SimpleCursorAdapters) searchResult.getAdapter()).getCursor().close();
			    	}
			    	searchResult.setAdapter(adapter);
			    	searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The row's bound text views are the only source of the id and name
							// here.
							TextView id_value = view.findViewById(R.id.tvId);
							TextView viewStationName = view.findViewById(R.id.tvStationName);
							// Stored in the field rather than a local so onItemSelected can reuse
							// it after the menu closes; Integer.parseInt throws on non-numeric
							// text.
							sid = Integer.parseInt(id_value.getText().toString());
							
							String stationName = viewStationName.getText().toString();
							
							showMenu(view, stationName, sid);
							
					    }
					});
				} catch (Exception e) {
					// A failure while binding is only printed, and the analytics event below is
					// still sent.
					e.printStackTrace();
				}
			    
			    /* Search Most Searched Tracker */
				Bundle mostsearch = new Bundle();
				mostsearch.putString("search_name",(new TitleCleaner()).cleanNow(searchName.getText().toString()));
				// The cursor is still open here, because only cursors from searches that have been
				// replaced are closed.
				mostsearch.putInt("search_result_count",cr.getCount());
				mFirebaseAnalytics.logEvent("most_search", mostsearch);
			}	
		}
		// Runs after every search attempt, valid or not, toggling the keyboard state again.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // android.R.id.home is the toolbar's up button; finish is called, but the item still
	    // reaches the superclass.
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Shared between the grid click handler and onItemSelected, and holds the id from the most
	 * recent tap.
	 */
	public int sid = 0;
	/**
	 * Each play method builds an explicit intent with the station id and the "from" tag
	 * "search_list", and it logs the id even if startActivity throws.
	 */
	private void playYoutubePlayer(int sid){
		try {
			Intent i = new Intent();
			i.setClass(this, YoutubePlayerActivity.class);
			i.putExtra("id",sid);
			i.putExtra("from","search_list");
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Logger().log(TAG, "YOUTUBE-SID: " + sid);
	}
	
	private void playRadioPlayer(int sid){
		try {
			Intent i = new Intent();
			i.setClass(this, RadioPlayerActivity.class);
			i.putExtra("id",sid);
			i.putExtra("from","search_list");
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Logger().log(TAG, "RADIO-SID: " + sid);
	}
		
	private void playUstreamPlayer(int sid){
		try {
			Intent i = new Intent();
			i.setClass(this, UstreamPlayerActivity.class);
			i.putExtra("id",sid);
			i.putExtra("from","search_list");
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Logger().log(TAG, "USTREAM-SID: " + sid);
	}
	
	/**
	 * The database connection is opened only for the support checks and closed before any menu
	 * appears.
	 */
	private void showMenu(final View view, final String stationName, final int sid){
		boolean hasRadio = false;
		boolean hasUstream = false;
		boolean hasYoutube = false;
		boolean showPopUp = false;
		
		DatabaseManager dbManager = new DatabaseManager(SearchActivity.this);
		dbManager.open();
		// The order of checks matters: single-source stations start their player at once and never
		// show the menu; showPopUp is set only when there is more than one player to choose from.
		if(dbManager.checkIfUstreamOnly(sid)){
			playUstreamPlayer(sid);
		}else if(dbManager.checkIfYoutubeOnly(sid)){
			playYoutubePlayer(sid);
		}else if(dbManager.checkIfYoutubeUstreamOnly(sid)){
			/* Ustream and youtube only, no radio player */
			hasUstream = true;
			hasYoutube = true;
			showPopUp = true;
		}else if(dbManager.checkIfHasUstream(sid) && !dbManager.checkIfHasYoutube(sid)){
			/* without youtube */
			hasRadio = true;
			hasUstream = true;
			showPopUp = true;
		}else if(!dbManager.checkIfHasUstream(sid) && dbManager.checkIfHasYoutube(sid)){
			/* without ustream */
			hasRadio = true;
			hasYoutube = true;
			showPopUp = true;
		}else{
			// This branch is reached only when the station has both Ustream and YouTube or
			// neither, so either check being true means both are present; with neither, the radio
			// player starts directly.
			if(dbManager.checkIfHasUstream(sid) || dbManager.checkIfHasYoutube(sid)){
				/* has both ustream and youtube besides the radio player */
				hasRadio = true;
				hasUstream = true;
				hasYoutube = true;
				showPopUp = true;
			}else{
				/* Play via Radio Player */
				playRadioPlayer(sid);
			}
				
		}
		// Closed before the popup, since building and showing the menu needs no database access.
		dbManager.close();
			
		if(showPopUp){
			// Locale.ENGLISH keeps uppercasing independent of the device locale, so a lowercase i
			// always becomes I.
			String title = "SELECT PLAYER FOR "+stationName.toUpperCase(Locale.ENGLISH);
			ActionMenu actionMenu = new ActionMenu(SearchActivity.this);
			actionMenu.setHeaderTitle(title);
			actionMenu.setOnItemSelectedListener(SearchActivity.this);
			
			// Items appear in the order radio, Ustream, YouTube, and each one only when its flag
			// was set above.
			if(hasRadio)
				actionMenu.add(RADIOPLAYER_SELECT, getString(R.string.popup_play_radio))
				.setIcon(getResources().getDrawable(R.drawable.pop_radio_player));
			if(hasUstream)
				actionMenu.add(USTREAM_SELECT, getString(R.string.popup_play_ustream))
				.setIcon(getResources().getDrawable(R.drawable.pop_ustream_player));
			if(hasYoutube)
				actionMenu.add(YOUTUBE_SELECT, getString(R.string.popup_play_youtube))
				.setIcon(getResources().getDrawable(R.drawable.pop_youtube_player));
			
			actionMenu.show(view);
		}
	}
	
	@Override
	public void onItemSelected(ActionMenuItem item) {
		// Uses the field sid from the tap that opened this menu, and any unknown id falls through
		// with no action.
		switch (item.getItemId()) {
		case SearchActivity.YOUTUBE_SELECT:
			playYoutubePlayer(sid);
			break;
		case SearchActivity.USTREAM_SELECT:
			playUstreamPlayer(sid);
			break;
		case SearchActivity.RADIOPLAYER_SELECT:
			playRadioPlayer(sid);
			break;
		}
		
	}
}
