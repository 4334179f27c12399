/*
 * Builds the settings screen: onCreate applies the saved theme, inflates the layout, then wires
 * each group of controls through an update method that first shows the stored value and then
 * attaches listeners that write changes back through the GetThis instance. Changes to layout,
 * favorites sorting and theme, and clearing favorites, also store "recreate" as "yes"; a theme
 * change recreates this activity at once. The database group fetches the latest version in the
 * background and offers a restart through SplashActivity when it is newer. Back and the toolbar's
 * home button both leave through gotoHome so the exit animation plays.
 */
package com.lanmetia.radio;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;

import com.lanmetia.database.DatabaseManager;
import com.lanmetia.utilities.AnimateObject;
import com.lanmetia.utilities.ButtonDesigner;
import com.lanmetia.utilities.Connection;
import com.lanmetia.utilities.GetDatabaseVersion;
import com.lanmetia.utilities.GetThis;
import com.google.android.material.appbar.AppBarLayout;


public class Settings extends AppCompatActivity {
    /**
     * Log tag for the database version messages; the other logs use their own literal tags.
     */
    private static String TAG="Settings";

    private Switch    settingAutoPlaySwitch;
    private Switch    settingAutoReconnectSwitch;
    /**
     * Row holding the timeout field; it is visible only while auto-reconnect is on.
     */
    private LinearLayout    settingAutoReconnectTimeoutHolder;
    /**
     * Timeout input whose every edit is handled by textWatcher.
     */
    private TextView    settingRadioAutoReconnectTimeOutValue;
    private Switch  settingWifiOnly;

    private RadioButton settingRadioList,settingRadioGrid;

    private RadioButton appThemeDark,appThemeLight;

    private RadioButton settingFavoriteByTitle,settingFavoriteByDate;
    private Button  settingFavoritesClear;

    private Spinner settingDatabaseFrequentUpdates;
    private Button settingUpdateDatabase;

    private AppBarLayout appBarLayout;

    /**
     * Created first in onCreate, because every update method and listener below calls it.
     */
    private GetThis gt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gt=new GetThis(this);
        // The theme must be set before setContentView so the inflated views use it; recreate()
        // from the theme buttons reruns this with the new value.
        setTheme(gt.getTheme());
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbarSetting);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Entry animation; gotoHome plays the matching exit animation.
        overridePendingTransition(R.anim.slide_finish_in, R.anim.fade);

        //app bar gradient
        appBarLayout=findViewById(R.id.appBarSettings);
        appBarLayout.setBackgroundResource(gt.getGradientTheme());

        //autoplay
        settingAutoPlaySwitch=findViewById(R.id.settingAutoPlaySwitch);
        settingAutoReconnectSwitch=findViewById(R.id.settingAutoReconnectSwitch);
        settingAutoReconnectTimeoutHolder=findViewById(R.id.settingAutoReconnectTimeoutHolder);
        settingRadioAutoReconnectTimeOutValue=findViewById(R.id.settingRadioAutoReconnectTimeOutValue);
        settingWifiOnly=findViewById(R.id.settingWifiOnly);
        // Each update method runs only after its views are found, since it sets their state and
        // attaches listeners right away.
        updateRadioSettings();

        //listing
        settingRadioList=findViewById(R.id.settingRadioList);
        settingRadioGrid=findViewById(R.id.settingRadioGrid);
        updateListingSettings();

        appThemeDark=findViewById(R.id.appThemeDark);
        appThemeLight=findViewById(R.id.appThemeLight);
        updateThemeSettings();

        settingFavoriteByTitle=findViewById(R.id.settingFavoriteByTitle);
        settingFavoriteByDate=findViewById(R.id.settingFavoriteByDate);
        settingFavoritesClear=findViewById(R.id.settingFavoritesClear);
        updateFavoriteListingSettings();

        settingDatabaseFrequentUpdates=findViewById(R.id.settingDatabaseFrequentUpdates);
        settingUpdateDatabase=findViewById(R.id.settingUpdateDatabase);
        updateDatabaseSettings();

        new ButtonDesigner(this).applyButtonGradients(settingFavoritesClear);
        new ButtonDesigner(this).applyButtonGradients(settingUpdateDatabase);
    }

    /**
     * Binds the update-frequency spinner to the "frequentupdate" int, and the update button to a
     * version-check dialog.
     */
    private void updateDatabaseSettings() {

        int defaultFrequentUpdates = 0;
        // The stored value is a spinner position, not an item id; the default 0 selects the first
        // entry.
        int currentFrequentUpdates = gt.getThisInt("frequentupdate", defaultFrequentUpdates);
        // Selecting before the listener is attached keeps this from counting as a change, though
        // the spinner may still report its first selection and save the same index.
        settingDatabaseFrequentUpdates.setSelection(currentFrequentUpdates);

        settingDatabaseFrequentUpdates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Saves the position i; the adapter's item id is only logged.
                gt.saveThisInt("frequentupdate",i);
                Log.d("SPINNER",""+adapterView.getItemIdAtPosition(i));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        settingUpdateDatabase.setOnClickListener((view)->{

            // Stays disabled until onPostExecute re-enables it, so taps during a fetch cannot
            // start a second check.
            settingUpdateDatabase.setEnabled(false);
            new AnimateObject().animateShowHideView(settingUpdateDatabase);

            final AppCompatDialog appCompatDialog = new AppCompatDialog(this);
            appCompatDialog.setContentView(R.layout.dialog_box);

            TextView    titleDialog=appCompatDialog.findViewById(R.id.titleDialog);
            TextView messageDialog=appCompatDialog.findViewById(R.id.messageDialog);


            titleDialog.setText(getResources().getString(R.string.setting_download_database_title));

            messageDialog.setText(getResources().getString(R.string.setting_download_database_message));


            Button btn_left=appCompatDialog.findViewById(R.id.btn_left);
            Button btn_center=appCompatDialog.findViewById(R.id.btn_center);
            new ButtonDesigner(this).applyButtonGradients(btn_left);
            btn_left.setText(getResources().getString(R.string.dialog_button_cancel));
            btn_center.setText(getResources().getString(R.string.dialog_button_update));

            // Both buttons stay hidden until the version result decides which ones apply.
            btn_left.setVisibility(View.GONE);
            btn_center.setVisibility(View.GONE);

            appCompatDialog.show();

            // Only logged; onPostExecute reads the key again when the result arrives.
            Long oldReadVersion = gt.getThisLong("databaseversion", 0L);
            Log.d(TAG,"PRE Old Version: "+oldReadVersion);
            // The fetched version arrives in onPostExecute, on the UI thread, so the dialog shows
            // meanwhile; no button is shown before it.
            new GetDatabaseVersion(this) {
                @Override
                protected void onPostExecute(Long latestVersion) {
                    Long oldVersion = gt.getThisLong("databaseversion", 0L);

                    // Example: stored 5 and fetched 7 shows the available message with Cancel and
                    // Update; fetched 5 or lower turns the left button into OK and keeps Update
                    // hidden. A missing stored version reads as 0, so any positive fetched version
                    // counts as newer.
                    if(latestVersion>oldVersion){

                        Log.d(TAG,"Current Version: "+latestVersion);
                        Log.d(TAG,"Old Version: "+oldVersion);

                        messageDialog.setText(getResources().getString(R.string.setting_download_database_message_available));
                        btn_left.setVisibility(View.VISIBLE);
                        btn_center.setVisibility(View.VISIBLE);

                    }else{
                        messageDialog.setText(getResources().getString(R.string.setting_download_database_message_uptodate));
                        btn_left.setText(getResources().getString(R.string.dialog_button_ok));
                        btn_left.setVisibility(View.VISIBLE);
                        btn_center.setVisibility(View.GONE);
                    }

                    settingUpdateDatabase.setEnabled(true);

                }
            }.execute();

            try{
                // Not cancelable, so back or a touch outside won't close it; only the buttons
                // dismiss it.
                appCompatDialog.setCancelable(false);
                appCompatDialog.show();
            }catch(Exception e){
                e.printStackTrace(System.out);
                appCompatDialog.dismiss();
            }

            new ButtonDesigner(this).applyButtonGradients(btn_center);

            btn_left.setOnClickListener((cancelView)->{
                appCompatDialog.dismiss();
            });

            btn_center.setOnClickListener((okView)->{


                // Restarts only with a connection; otherwise the dialog becomes a no-connection
                // notice whose left button, now labeled Close, still dismisses it.
                if(new Connection().checkNow(this)){

                    // Sets firsttime and removes lastupdate before the restart, so SplashActivity
                    // starts with both changed.
                    gt.saveThisBoolean("firsttime",true,"Settings");
                    gt.removeThisKey("lastupdate");
                    // Reuses this activity's intent, retargeted at SplashActivity with NO_HISTORY
                    // so the splash is not kept in the back stack.
                    Intent intent = getIntent();
                    intent.setClass(this,SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    finish();

                    startActivity(intent);
                    appCompatDialog.dismiss();




                }else{

                    titleDialog.setText(getResources().getString(R.string.setting_download_database_noconnection_title));
                    messageDialog.setText(getResources().getString(R.string.setting_download_database_noconnection_message));
                    btn_center.setVisibility(View.GONE);
                    btn_left.setText(getResources().getString(R.string.dialog_button_close));
                }


            });



        });

    }

    /**
     * Any stored value other than "date" checks Title.
     */
    private void updateFavoriteListingSettings(){
        String favoriteSorting = gt.getThisString("favoritesorting", "date");
        if ("date".equals(favoriteSorting)) {
            settingFavoriteByDate.setChecked(true);
        }else{
            settingFavoriteByTitle.setChecked(true);
        }

        // Each click re-checks its own button and saves the sort key plus "recreate"; the
        // favorites listing is not reloaded here.
        settingFavoriteByTitle.setOnClickListener((view) -> {
            settingFavoriteByTitle.setChecked(true);
            gt.saveThisString("favoritesorting","title");
            gt.saveThisString("recreate","yes");
        });

        settingFavoriteByDate.setOnClickListener((view) -> {
            settingFavoriteByDate.setChecked(true);
            gt.saveThisString("favoritesorting","date");
            gt.saveThisString("recreate","yes");
        });

        settingFavoritesClear.setOnClickListener((view)->{

            new AnimateObject().animateShowHideView(settingFavoritesClear);

            final AppCompatDialog appCompatDialog = new AppCompatDialog(this);
            appCompatDialog.setContentView(R.layout.dialog_box);

            TextView    titleDialog=appCompatDialog.findViewById(R.id.titleDialog);
            TextView messageDialog=appCompatDialog.findViewById(R.id.messageDialog);


            titleDialog.setText(getResources().getString(R.string.setting_favorites_clear_title));

            messageDialog.setText(getResources().getString(R.string.setting_favorites_clear_message));
            Button btn_left=appCompatDialog.findViewById(R.id.btn_left);
            Button btn_center=appCompatDialog.findViewById(R.id.btn_center);
            new ButtonDesigner(this).applyButtonGradients(btn_left);
            btn_left.setText(getResources().getString(R.string.dialog_button_cancel));
            btn_center.setText(getResources().getString(R.string.dialog_button_clear));

            try{
                appCompatDialog.setCancelable(false);
                appCompatDialog.show();
            }catch(Exception e){
                e.printStackTrace(System.out);
                appCompatDialog.dismiss();
            }

            new ButtonDesigner(this).applyButtonGradients(btn_center);

            btn_left.setOnClickListener((cancelView)->{
                appCompatDialog.dismiss();
            });

            btn_center.setOnClickListener((okView)->{

                // Opened on the application context and closed after the toast and dismiss; the
                // boolean from clearFavorites picks which toast shows.
                DatabaseManager databaseManager =new DatabaseManager(getApplicationContext());
                databaseManager.open();
                boolean success = databaseManager.clearFavorites();
                if(success){
                    Toast.makeText(this,R.string.setting_favorites_clear_success,Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this,R.string.setting_favorites_clear_failed,Toast.LENGTH_SHORT).show();
                }
                appCompatDialog.dismiss();
                // The flag is set whether clearing succeeded or failed.
                gt.saveThisString("recreate","yes");
                databaseManager.close();

            });

            appCompatDialog.show();


        });

    }

    /**
     * Any stored value other than "dark" checks Light.
     */
    private void updateThemeSettings() {
        String themeColor = gt.getThisString("themecolor", "dark");
        if("dark".equals(themeColor)){
            appThemeDark.setChecked(true);
            Log.d("THEME","checkDark");
        }else{
            appThemeLight.setChecked(true);
            Log.d("THEME","checkLight");
        }

        appThemeDark.setOnClickListener(view -> {
            appThemeDark.setChecked(true);
            gt.saveThisString("themecolor","dark");
            gt.saveThisString("recreate","yes");
            // recreate() reruns onCreate, where setTheme picks up the new themecolor.
            recreate();
        });

        appThemeLight.setOnClickListener(view -> {
            appThemeLight.setChecked(true);
            gt.saveThisString("themecolor","light");
            gt.saveThisString("recreate","yes");
            recreate();
        });
    }

    /**
     * Any stored value other than "list" checks Grid.
     */
    private void updateListingSettings(){
        String listingLayout = gt.getThisString("layout", "list");
        if ("list".equals(listingLayout)) {
            settingRadioList.setChecked(true);
            Log.d("LAYOUT","list");
        }else{
            settingRadioGrid.setChecked(true);
            Log.d("LAYOUT","grid");
        }

        settingRadioList.setOnClickListener((view) -> {
            settingRadioList.setChecked(true);
            gt.saveThisString("layout","list");
            gt.saveThisString("recreate","yes");
        });

        settingRadioGrid.setOnClickListener((view) -> {
            settingRadioGrid.setChecked(true);
            gt.saveThisString("layout","grid");
            gt.saveThisString("recreate","yes");
        });

    }

    /**
     * Loads playback settings; each control's stored state is applied before its listener is
     * attached, so loading does not write the value back.
     */
    private void updateRadioSettings(){


        // autoplay is a Boolean defaulting to true, whereas autoreconnect and wifionly are
        // "on"/"off" strings defaulting to "on".
        Boolean autoPlayRadio = gt.getThisBoolean("autoplay", true);
        if(autoPlayRadio){
            settingAutoPlaySwitch.setChecked(true);
        }else{
            settingAutoPlaySwitch.setChecked(false);
        }

        settingAutoPlaySwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            if(checked){
                gt.saveThisBoolean("autoplay",true,"Settings");
            }else{
                gt.saveThisBoolean("autoplay",false,"Settings");
            }
        });



        //autoreconnect
        String autoReconnect = gt.getThisString("autoreconnect", "on");
        if("on".equals(autoReconnect)){
            settingAutoReconnectSwitch.setChecked(true);
            settingAutoReconnectTimeoutHolder.setVisibility(View.VISIBLE);

        }else{
            settingAutoReconnectSwitch.setChecked(false);
            settingAutoReconnectTimeoutHolder.setVisibility(View.GONE);

        }

        // Toggling also shows or hides the timeout row to match.
        settingAutoReconnectSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            if(checked){
                gt.saveThisString("autoreconnect","on");
                settingAutoReconnectTimeoutHolder.setVisibility(View.VISIBLE);
            }else{
                gt.saveThisString("autoreconnect","off");
                settingAutoReconnectTimeoutHolder.setVisibility(View.GONE);
            }
        });

        //auto reconnect timeout value
        String timeout = gt.getThisString("timeout", "0");
        // Timeout is kept as text, default "0"; setText runs before the watcher is added, so the
        // loaded value is not saved again.
        settingRadioAutoReconnectTimeOutValue.setText(timeout);
        settingRadioAutoReconnectTimeOutValue.addTextChangedListener(textWatcher);

        //wifionly switch
        String wifionly = gt.getThisString("wifionly", "on");
        if("on".equals(wifionly)){
            settingWifiOnly.setChecked(true);
        }else{
            settingWifiOnly.setChecked(false);
        }

        settingWifiOnly.setOnCheckedChangeListener((compoundButton, checked) -> {
            if(checked){
                gt.saveThisString("wifionly","on");
            }else{
                gt.saveThisString("wifionly","off");
            }
        });

    }


    /**
     * Saves the timeout on every text change rather than when leaving the field.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Reads the view's text, which holds the same content as s.
            String val = settingRadioAutoReconnectTimeOutValue.getText().toString();

            // An empty field is never saved, so clearing it leaves the last stored value in place.
            if (!"".equals(val)) {

                // Only a two-character value with a leading zero is trimmed: "07" becomes "7",
                // while "007" or "10" are saved as typed. The text shown in the field is not
                // changed.
                if ("00".equals(val)) {
                    val = "0";
                }else if ("01".equals(val)) {
                    val = "1";
                }else if ("02".equals(val)) {
                    val = "2";
                }else if ("03".equals(val)) {
                    val = "3";
                }else if ("04".equals(val)) {
                    val = "4";
                }else if ("05".equals(val)) {
                    val = "5";
                }else if ("06".equals(val)) {
                    val = "6";
                }else if ("07".equals(val)) {
                    val = "7";
                }else if ("08".equals(val)) {
                    val = "8";
                }else if ("09".equals(val)) {
                    val = "9";
                }



                gt.saveThisString("timeout",val);
                Log.i("VALUE","saved value is "+val);
            }else{
                Log.i("VALUE","blank! not saved");
            }
        }

        public void afterTextChanged(Editable s) {}
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button exits through gotoHome but still returns the superclass result.
        if (item.getItemId() == android.R.id.home) {
            gotoHome();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed after gotoHome so the custom exit animation replaces the default
            // one.
            gotoHome();
            return true;
        }



        // The menu key is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void gotoHome(){
        finish();
        // Called right after finish so this pair becomes the exit transition.
        overridePendingTransition(R.anim.fade,R.anim.slide_out);
    }
}
