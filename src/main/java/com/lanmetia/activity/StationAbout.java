/*
 * Shows a station's description and address, both passed as intent extras, under a toolbar title
 * made of "ABOUT " plus the cleaned, upper-cased station name. Each section's holder is hidden
 * when its text is empty and shown with the text otherwise. Orientation is locked from onStart to
 * onStop, and back or the toolbar's home button finishes the screen with a fade and slide
 * animation.
 */
package com.lanmetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanmetia.radio.R;
import com.lanmetia.utilities.GetThis;
import com.lanmetia.utilities.Orientation;
import com.lanmetia.utilities.TitleCleaner;

public class StationAbout extends AppCompatActivity {

    private TextView stationAbout;
    private TextView stationAddress;
    private LinearLayout descriptionHolder;
    private LinearLayout addressHolder;

    private TextView toolbarTitleAbout;

    private GetThis gt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.gt = new GetThis(getApplicationContext());
        // The theme is set before setContentView so that the inflated layout uses it.
        this.setTheme(gt.getTheme());
        setContentView(R.layout.activity_station_about);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // Clears the default title so only toolbarTitleAbout is shown.
        getSupportActionBar().setTitle(null);

        overridePendingTransition(R.anim.slide_finish_in, R.anim.fade);
        stationAbout = findViewById(R.id.stationAbout);
        toolbarTitleAbout = findViewById(R.id.toolbarTitleAbout);
        stationAddress = findViewById(R.id.stationAddress);
        descriptionHolder = findViewById(R.id.descriptionHolder);
        addressHolder = findViewById(R.id.addressHolder);


        Intent b = getIntent();
        b.getIntExtra("station_id",0);
        String station_name = b.getStringExtra("station_name");
        String station_description = b.getStringExtra("station_description");
        String station_address = b.getStringExtra("station_address");


        toolbarTitleAbout.setText("ABOUT " + new TitleCleaner().cleanNow(station_name).toUpperCase());
        // Selecting the label lets a marquee-style title scroll when the station name is long.
        toolbarTitleAbout.setSelected(true);



        // An empty description hides its whole holder rather than leaving a blank section; the
        // address below follows the same rule.
        if(station_description.isEmpty()){
            descriptionHolder.setVisibility(View.GONE);
        }else{
            descriptionHolder.setVisibility(View.VISIBLE);
            stationAbout.setText(station_description);
        }

        if(station_address.isEmpty()){
            addressHolder.setVisibility(View.GONE);
        }else{
            addressHolder.setVisibility(View.VISIBLE);
            stationAddress.setText(station_address);
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        Orientation orientation = new Orientation();
        // Paired with the unlock in onStop, so the orientation is fixed only while the screen is
        // visible.
        orientation.lockOrientation(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Orientation orientation = new Orientation();
        orientation.unlockOrientation(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            gotoHome();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through gotoHome for the custom exit animation; the menu key is consumed
        // and ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoHome();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }


    private void gotoHome(){
        finish();
        // Called after finish() so this animation replaces the default close transition.
        overridePendingTransition(R.anim.fade,R.anim.slide_out);
    }


}
