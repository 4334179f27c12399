/*
 * Builds the main screen: onCreate applies the saved theme and gradient, shows the home header,
 * starts the radio service and attaches or recovers the one RadioFragment, which every menu pick
 * then drives. Each list choice saves its name under "streamurl" through GetThis before asking the
 * fragment to load it. The region entries are read from the database each time the menu is
 * created, and the selection handler maps ids back to the list that onCreateOptionsMenu filled.
 * onResume honours a "recreate" flag and applies the "layout" setting to the grid.
 */
package com.lanmetia.radio;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.lanmetia.activity.Suggestions;
import com.lanmetia.database.DatabaseManager;
import com.lanmetia.services.MainRadioService;
import com.lanmetia.utilities.DialogInfo;
import com.lanmetia.utilities.GetAppType;
import com.lanmetia.utilities.GetThis;

import java.util.ArrayList;

/**
 * The main screen. It hosts RadioFragment and its options menu picks what the fragment lists:
 * home, favorites, custom radios or one region of the directory.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The fixed ids 1 to 7 stay below MENU_REGION, so no region id can clash with them.
     */
    private static final int MENU_HOME = 1;
    private static final int MENU_FAVORITES = 2;
    private static final int MENU_CUSTOM = 3;
    private static final int MENU_ADD_CUSTOM = 4;
    private static final int MENU_SEARCH = 5;
    private static final int MENU_SETTINGS = 6;
    private static final int MENU_SUGGESTIONS = 7;
    /**
     * Regions get ids from here on, in the order getStationRegions returns them.
     */
    private static final int MENU_REGION = 100;

    private GetThis gt;
    private RadioFragment radioFragment;
    private ArrayList<String> regions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gt = new GetThis(getApplicationContext());
        // The theme is applied before setContentView so that the inflated layout uses it.
        setTheme(gt.getTheme());
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppBarLayout bar = findViewById(R.id.appBarLayout);
        bar.setBackgroundResource(gt.getGradientTheme());
        showHomeHeader();

        // The service outlives the players, which only bind to it, and its first sync stores the
        // remote settings that the mail screens read.
        startService(new Intent(this, MainRadioService.class));

        if (savedInstanceState == null) {
            radioFragment = new RadioFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentHolder, radioFragment).commit();
        } else {
            // After a configuration change the fragment manager has already restored the fragment,
            // so adding a new one would stack a second RadioFragment in fragmentHolder; the
            // restored one is looked up instead.
            radioFragment = (RadioFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
        }
    }

    private void showHomeHeader() {
        TextView title = findViewById(R.id.toolbarTitle);
        TextView slogan = findViewById(R.id.toolbarSlogan);
        title.setText(getString(R.string.app_name));
        slogan.setText(getString(R.string.app_slogan));
        slogan.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_HOME, Menu.NONE, R.string.menu_home);
        menu.add(Menu.NONE, MENU_FAVORITES, Menu.NONE, R.string.menu_favorites);
        menu.add(Menu.NONE, MENU_CUSTOM, Menu.NONE, R.string.menu_custom);
        DatabaseManager db = new DatabaseManager(getApplicationContext());
        db.open();
        // Regions are read fresh on each menu creation and kept in the field, because
        // onOptionsItemSelected turns item ids back into entries of this same list.
        regions = db.getStationRegions();
        db.close();
        for (int i = 0; i < regions.size(); i++) {
            // Only the menu title is upper-cased; the list keeps the database spelling, which is
            // what gets saved and loaded. Example: regions [asia, europe] give item ASIA with id
            // 100 and item EUROPE with id 101.
            menu.add(Menu.NONE, MENU_REGION + i, Menu.NONE, regions.get(i).toUpperCase());
        }
        menu.add(Menu.NONE, MENU_ADD_CUSTOM, Menu.NONE, R.string.menu_add_custom);
        menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.menu_search);
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.menu_settings);
        menu.add(Menu.NONE, MENU_SUGGESTIONS, Menu.NONE, R.string.menu_suggestions);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case MENU_HOME:
                gt.saveThisString("streamurl", "home");
                radioFragment.loadHome();
                // Only the home pick restores the app name and slogan; the other picks leave the
                // header as it is.
                showHomeHeader();
                return true;
            case MENU_FAVORITES:
                gt.saveThisString("streamurl", "favorites");
                radioFragment.loadFavoriteStations();
                return true;
            case MENU_CUSTOM:
                gt.saveThisString("streamurl", "custom");
                radioFragment.loadCustomRadio();
                return true;
            case MENU_ADD_CUSTOM:
                addCustomRadio();
                return true;
            case MENU_SEARCH:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case MENU_SETTINGS:
                startActivity(new Intent(this, Settings.class));
                return true;
            case MENU_SUGGESTIONS:
                startActivity(new Intent(this, Suggestions.class));
                return true;
        }
        // Ids outside the region range fall through to the superclass. Example: with two regions,
        // id 101 gives index 1 and loads the second region, while id 102 fails the size check.
        if (id >= MENU_REGION && id - MENU_REGION < regions.size()) {
            gt.saveThisString("streamurl", regions.get(id - MENU_REGION));
            radioFragment.loadStations(regions.get(id - MENU_REGION));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The free edition without "removecustomradiolimit" stops at the limit with a dialog.
     */
    private void addCustomRadio() {
        DatabaseManager db = new DatabaseManager(getApplicationContext());
        db.open();
        // The database is closed before any dialog or form opens, so it is not held open while the
        // user decides.
        boolean limitReached = db.isCustomRadioReachLimit();
        db.close();
        if (limitReached && new GetAppType(this).isFree() && !gt.getThisBoolean("removecustomradiolimit", false)) {
            DialogInfo info = new DialogInfo(this);
            final AppCompatDialog dialog = info.dialog(getString(R.string.custom_limit_title),
                    getString(R.string.custom_limit_message), "", getString(R.string.dialog_button_ok), "");
            // Only the centre button, labelled OK, gets a listener, and it just dismisses the
            // dialog; empty strings are passed for the other two labels.
            info.getCenter().setOnClickListener(view -> dialog.dismiss());
        } else {
            radioFragment.showCustomRadioForm(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before recreate(), or the new instance would recreate again.
        if ("yes".equals(gt.getThisString("recreate", "no"))) {
            gt.saveThisString("recreate", "no");
            recreate();
            return;
        }
        GridView grid = findViewById(R.id.listContent);
        if (grid != null) {
            // The grid exists only once the fragment's view is inflated, hence the null check; the
            // "grid" setting gives two columns and anything else, including the default "list",
            // gives one.
            grid.setNumColumns("grid".equals(gt.getThisString("layout", "list")) ? 2 : 1);
        }
    }
}
